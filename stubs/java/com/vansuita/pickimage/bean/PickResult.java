/*
 * Stand-in for the PickImage library, which no registry here serves: the picked image (its Uri
 * and Bitmap), or the error that stopped the pick.
 */
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

public class PickResult {
    private final Uri mUri;
    private final Bitmap mBitmap;
    private final Exception mError;

    public PickResult(Uri uri, Bitmap bitmap, Exception error) {
        mUri = uri;
        mBitmap = bitmap;
        mError = error;
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Exception getError() {
        return mError;
    }
}
