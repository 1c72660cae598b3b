/*
 * Shows a list of countries in a RecyclerView. Each row shows the country's name, a cover image
 * and a flag, both images loaded through Glide with full disk caching. The list is filled or reset
 * through restoreData, addItem, addCountries and clear, and each of these redraws every row. A
 * click on a row is forwarded from the row's holder to the listener set with
 * setOnItemClickListener, which receives the Country at the clicked position.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.CountryViewHolder;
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

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Activity mActivity;
    private ArrayList<Results.Country> mCountries;

    private int mMeasure;
    private int mWidth, mPadding;

    /**
     * Reads the screen width in pixels once, at construction. mMeasure is half the width left
     * after a small padding on each side; for example, a 1080-pixel screen with 16-pixel padding
     * gives (1080 - 32) / 2 = 524.
     */
    public CountryAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mCountries = new ArrayList<>();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;

        mPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_small);
        mMeasure = (mWidth - mPadding * 2) / 2;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_country_2, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {

        final Results.Country country = mCountries.get(position);

        holder.mTxtCountryName.setText(country.nicename);

        ((ViewGroup) holder.mImageCountry.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The line above resets the image's parent to wrap its content, since a recycled row may
        // still carry a height from its earlier use. Both images are then loaded for the country
        // now at this position.
        Glide.with(mActivity).load(country.cover_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                holder.mImageCountry);

        Glide.with(mActivity).load(country.flag_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                holder.mImageFlag);

        // A new click handler replaces the old one on every bind. It looks up the country by the
        // position the holder reports at click time, so it reads the list as it stands then. While
        // no listener is set, clicks are ignored.
        holder.setOnClickListener(new CountryViewHolder.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mCountries.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCountries.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addItem, addCountries and clear
     * calls change that same list.
     */
    public void restoreData(ArrayList<Results.Country> countries) {
        mCountries = countries;
        notifyDataSetChanged();
    }

    public void addItem(Results.Country country) {
        mCountries.add(country);
        notifyDataSetChanged();
    }

    public void addCountries(List<Results.Country> countries) {
        mCountries.addAll(countries);
        notifyDataSetChanged();
    }

    public void clear() {
        mCountries.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClicked(Results.Country country);
    }
}
