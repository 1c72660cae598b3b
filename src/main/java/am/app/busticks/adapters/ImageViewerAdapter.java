/*
 * Feeds a ViewPager one full-size ImageView per URL in the list. Glide fills each view
 * asynchronously, center-cropped, while the pager adds and removes the views as pages come and go.
 */
package am.app.busticks.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page a picture, loaded from its URL.
 */
public class ImageViewerAdapter extends PagerAdapter {
    private Activity mActivity;
    private ArrayList<String> mImages;

    public ImageViewerAdapter(Activity activity, ArrayList<String> images) {
        mActivity = activity;
        mImages = images;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so any change to it needs notifyDataSetChanged on this
        // adapter before the pager sees it.
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mActivity).load(mImages.get(position)).centerCrop().into(imageView);
        container.addView(imageView);
        // The view itself is the page key, and isViewFromObject compares it by identity while
        // destroyItem removes it.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
