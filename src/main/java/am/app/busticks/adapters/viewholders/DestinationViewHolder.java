/*
 * Binds one destination card, finding its cover, favorite icon, favorite area and two text views
 * once. Two kinds of tap go to a single listener, each with the adapter position: a tap on the
 * favorite area calls onFavoriteClicked with the tapped view, and a tap elsewhere on the card
 * calls onClick.
 */
package am.app.busticks.adapters.viewholders;

import am.app.busticks.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DestinationViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mLayoutFavorite;
    public ImageView mImageTour;
    public ImageView mImageFavorite;
    public TextView mTourName;
    public TextView mTourDescription;
    OnClickListener mOnClickListener;

    public DestinationViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View itemView) {
        mImageTour = itemView.findViewById(R.id.image_fragment_tours_header_main_cover);
        mImageFavorite = itemView.findViewById(R.id.image_fragment_tours_header_favorite);
        mLayoutFavorite = itemView.findViewById(R.id.layout_fragment_tours_header_favorite);
        mTourName = itemView.findViewById(R.id.label_fragment_tours_header_name);
        mTourDescription = itemView.findViewById(R.id.label_fragment_tours_header_description);

        // The favorite layout has its own click listener, so it takes that tap and the card's
        // onClick does not also fire.
        mLayoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; until
                // then taps are ignored.
                if (mOnClickListener != null) {
                    mOnClickListener.onFavoriteClicked(getAdapterPosition(), v);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(getAdapterPosition());
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int position);

        void onFavoriteClicked(int position, View view);
    }
}
