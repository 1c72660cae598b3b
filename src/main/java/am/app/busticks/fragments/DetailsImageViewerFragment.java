/*
 * Shows a list of image strings in an auto-scrolling pager. newInstance stores the list in the
 * arguments; onViewCreated reads it back, using an empty list when no arguments are set, and init
 * binds it through ImageViewerAdapter to the AutoScrollViewPager and starts scrolling.
 * onDestroyView stops the scrolling before the view is torn down.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;
import am.app.busticks.adapters.ImageViewerAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.demono.AutoScrollViewPager;

import java.util.ArrayList;

public class DetailsImageViewerFragment extends Fragment {
    private static final String TAG = DetailsImageViewerFragment.class.getSimpleName();
    private static final String EXTRA_IMAGES = "extra.images";

    private ArrayList<String> mImages;
    private ImageViewerAdapter mImageViewerAdapter;
    AutoScrollViewPager viewPager;

    public static DetailsImageViewerFragment newInstance(ArrayList<String> images) {
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_IMAGES, images);
        DetailsImageViewerFragment fragment = new DetailsImageViewerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments exist whenever the fragment was built through newInstance; the empty list
        // covers an instance created without them.
        if (getArguments() != null)
            mImages = getArguments().getStringArrayList(EXTRA_IMAGES);
        else
            mImages = new ArrayList<>();

        init(view);
    }

    private void init(View rootView) {
        mImageViewerAdapter = new ImageViewerAdapter(getActivity(), mImages);
        viewPager = rootView.findViewById(R.id.pager_image_viewer);
        // Keeps up to four pages on each side of the current one alive, so neighbouring pages are
        // not rebuilt as the pager advances.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(mImageViewerAdapter);
        // Scrolling starts as soon as the view is built and stops when the view is destroyed.
        viewPager.startAutoScroll();
    }

    @Override
    public void onDestroyView() {
        // Relies on init having assigned viewPager in onViewCreated, and stops scrolling before
        // the framework releases the view.
        viewPager.stopAutoScroll();
        super.onDestroyView();
    }
}
