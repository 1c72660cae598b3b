/*
 * Stand-in for the PickImage library, which no registry here serves: how the pick dialog looks.
 */
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

import java.io.Serializable;

public class PickSetup implements Serializable {
    private String mTitle = "";
    private int mButtonOrientation = LinearLayout.VERTICAL;
    private int mCameraIcon;
    private int mGalleryIcon;

    public PickSetup setTitle(String title) {
        mTitle = title;
        return this;
    }

    public PickSetup setButtonOrientation(int orientation) {
        mButtonOrientation = orientation;
        return this;
    }

    public PickSetup setCameraIcon(int iconRes) {
        mCameraIcon = iconRes;
        return this;
    }

    public PickSetup setGalleryIcon(int iconRes) {
        mGalleryIcon = iconRes;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getButtonOrientation() {
        return mButtonOrientation;
    }

    public int getCameraIcon() {
        return mCameraIcon;
    }

    public int getGalleryIcon() {
        return mGalleryIcon;
    }
}
