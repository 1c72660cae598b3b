/*
 * Pads every RecyclerView item by the same number of pixels on all four sides.
 */
package am.app.busticks.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space on every side of each item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each of two neighbouring items adds its own space, so the gap between them is twice
        // mSpace while the outer edges get it once.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
