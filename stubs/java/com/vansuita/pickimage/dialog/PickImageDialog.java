/*
 * Stand-in for the PickImage library, which no registry here serves: a dialog with a camera and
 * a gallery button. Each starts the system's camera or gallery; the image that comes back is read
 * and handed to the IPickResult as its Uri and Bitmap (a camera thumbnail is first written to the
 * cache), or as the error that stopped it.
 */
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PickImageDialog extends DialogFragment {
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    private static final String EXTRA_SETUP = "pick.setup";

    private IPickResult mOnPickResult;

    public static PickImageDialog build(PickSetup setup) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SETUP, setup);
        PickImageDialog dialog = new PickImageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        mOnPickResult = onPickResult;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), PickImageDialog.class.getSimpleName());
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PickSetup setup = (PickSetup) getArguments().getSerializable(EXTRA_SETUP);
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(setup.getTitle());
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(setup.getButtonOrientation());
        buttons.addView(button("Camera", setup.getCameraIcon(),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        buttons.addView(button("Gallery", setup.getGalleryIcon(), gallery, REQUEST_GALLERY));
        dialog.setContentView(buttons);
        return dialog;
    }

    private Button button(String text, int icon, final Intent intent, final int requestCode) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, requestCode);
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PickResult result;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The camera is started without an output file, so the image kept here is only the
                // small thumbnail the camera app returns in the "data" extra. The library itself
                // gives the camera a file to write the full-size photo to.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                result = new PickResult(Uri.fromFile(file), bitmap, null);
            } else {
                Uri uri = data.getData();
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                result = new PickResult(uri, bitmap, null);
            }
        } catch (Exception e) {
            result = new PickResult(null, null, e);
        }
        if (mOnPickResult != null) {
            mOnPickResult.onPickResult(result);
        }
        dismissAllowingStateLoss();
    }
}
