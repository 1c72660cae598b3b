/*
 * Shows destinations in a RecyclerView where position 0 uses a header layout and every other
 * position uses the item layout. Each bind fills in the first translation's title and description,
 * the thumbnail and the favorite marker from the destination at that position, so the header row
 * is also filled from the first destination. Clicks on a row and on its favorite marker reach the
 * listener with the destination at the clicked position. changeFavoriteStatus updates a stored
 * destination's favorite flag by id, and getData exposes the live list.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.DestinationViewHolder;
import am.app.busticks.client.Results;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class DestinationAdapter extends RecyclerView.Adapter<DestinationViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Activity mActivity;
    private ArrayList<Results.Destination> mDestinations;

    private int mMeasure;
    private int mWidth, mPadding;

    /**
     * mMeasure is half the screen width after subtracting a small padding on each side, e.g. (1080
     * - 2 * 16) / 2 = 524 pixels. onBindViewHolder uses it as both the width and the height of the
     * thumbnail in item rows.
     */
    public DestinationAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mDestinations = new ArrayList<>();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;

        mPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_small);
        mMeasure = (mWidth - mPadding * 2) / 2;
    }

    @Override
    public DestinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        DestinationViewHolder holder;

        // Only the two codes from getItemViewType reach here; any other value stops with a
        // RuntimeException instead of returning a holder.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_destination, parent, false);
            holder = new VHItem(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.header_fragment_tours, parent, false);
            holder = new VHHeader(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType +
                    " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(DestinationViewHolder holder, int position) {

        Results.Destination destination = mDestinations.get(position);

        // Only item rows get the square size; the header keeps its layout's own image size.
        if (holder instanceof VHItem) {
            holder.mImageTour.getLayoutParams().width = mMeasure;
            holder.mImageTour.getLayoutParams().height = mMeasure;
            ((ViewGroup) holder.mImageTour.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // With no translations, the name and description are left unchanged, so a recycled row can
        // still show text from the destination it held before.
        if (destination.translations != null && destination.translations.size() > 0) {
            holder.mTourName.setText(destination.translations.get(0).title);
            holder.mTourDescription.setText(destination.translations.get(0).description);
        }
        Glide.with(mActivity).load(destination.thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                holder.mImageTour);
        holder.mImageFavorite.setSelected(destination.is_favorite);

        // The handler is replaced on each bind and looks up the destination from the clicked
        // position at click time. Nothing happens while no listener is set.
        holder.setOnClickListener(new DestinationViewHolder.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mDestinations.get(position));
                }
            }

            @Override
            public void onFavoriteClicked(int position, View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onFavoriteClicked(mDestinations.get(position), view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDestinations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Adopts the caller's list itself, so the caller and later addItem, addDestinations or clear
     * calls share it.
     */
    public void restoreData(ArrayList<Results.Destination> destinations) {
        mDestinations = destinations;
        notifyDataSetChanged();
    }

    public void addItem(Results.Destination item) {
        mDestinations.add(item);
        notifyDataSetChanged();
    }

    public void addDestinations(List<Results.Destination> destinations) {
        mDestinations.addAll(destinations);
        notifyDataSetChanged();
    }

    public void clear() {
        mDestinations.clear();
        notifyDataSetChanged();
    }

    /**
     * Matches by id and copies only is_favorite onto the first stored destination with that id. It
     * redraws all rows even when no id matched.
     */
    public void changeFavoriteStatus(Results.Destination destination) {
        for (Results.Destination dest : mDestinations) {
            if (dest.id == destination.id) {
                dest.is_favorite = destination.is_favorite;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up after the
     * next notify call.
     */
    public ArrayList<Results.Destination> getData() {
        return mDestinations;
    }

    public interface OnItemClickListener {
        void onItemClicked(Results.Destination destination);

        void onFavoriteClicked(Results.Destination destination, View view);
    }

    class VHHeader extends DestinationViewHolder {

        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    class VHItem extends DestinationViewHolder {

        public VHItem(View itemView) {
            super(itemView);
        }
    }
}
