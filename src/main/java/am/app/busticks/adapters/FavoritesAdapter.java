/*
 * Lists favorite destinations. Each row is inflated from the header layout and filled with the
 * first translation, the thumbnail and the favorite marker of the destination at its position. Row
 * clicks and favorite clicks are passed to the listener along with the destination. Favorite
 * clicks also pass the position, which lets the caller remove that row with removeAt(int). Every
 * other list change redraws all rows.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.DestinationViewHolder;
import am.app.busticks.client.Results;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<DestinationViewHolder> {

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Activity mActivity;
    private ArrayList<Results.Destination> mDestinations;

    public FavoritesAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mDestinations = new ArrayList<>();
    }

    @Override
    public DestinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, whatever its view type, is inflated from this same layout.
        View view = mInflater.inflate(R.layout.header_fragment_tours, parent, false);
        return new DestinationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DestinationViewHolder holder, int position) {

        Results.Destination destination = mDestinations.get(position);

        // Only the first translation is shown. With no translations, the name and description are
        // left empty.
        if (destination.translations != null && destination.translations.size() > 0) {
            holder.mTourName.setText(destination.translations.get(0).title);
            holder.mTourDescription.setText(destination.translations.get(0).description);
        } else {
            holder.mTourName.setText("");
            holder.mTourDescription.setText("");
        }
        Glide.with(mActivity).load(destination.thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                holder.mImageTour);
        holder.mImageFavorite.setSelected(destination.is_favorite);

        // Replaced on each bind; the destination is looked up by the position the holder reports
        // at click time.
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
                    // The position is passed along so the listener can hand it to removeAt(int).
                    mOnItemClickListener.onFavoriteClicked(mDestinations.get(position), view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDestinations.size();
    }

    public void restoreData(ArrayList<Results.Destination> destinations) {
        mDestinations = destinations;
        notifyDataSetChanged();
    }

    public void addItem(Results.Destination item) {
        mDestinations.add(item);
        notifyDataSetChanged();
    }

    /**
     * Uses List.remove(Object), which removes only the first element equal to the argument and
     * does nothing if none matches.
     */
    public void removeAt(Results.Destination destination) {
        mDestinations.remove(destination);
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved animates the removal. notifyItemRangeChanged then rebinds the rows from
     * this position onward, so their contents and click positions match their new places. For
     * example, removing index 2 from 5 items leaves 4, and the rows now at 2 and 3 are rebound.
     */
    public void removeAt(int position) {
        mDestinations.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDestinations.size());
    }

    public void addDestinations(List<Results.Destination> destinations) {
        mDestinations.addAll(destinations);
        notifyDataSetChanged();
    }

    public void clear() {
        mDestinations.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Results.Destination destination);

        void onFavoriteClicked(Results.Destination destination, View view, int position);
    }
}
