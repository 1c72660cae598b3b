/*
 * Base for every screen that needs the stored language applied and a shared loading indicator. The
 * loading dialog is created on the first showLoading and then reused, so repeated shows never
 * stack dialogs. The permission helper only starts the request, and the answer comes back through
 * the activity's own callback.
 */
package am.app.busticks.activities;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.utils.LocaleUtils;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Applies the stored language before any content is set, and owns one progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate so the locale is set before the framework or a
        // subclass inflates any resource. A subclass that calls super.onCreate first therefore
        // gets the stored language on every string it loads afterward.
        LocaleUtils.setCurrentLanguage(this, Preferences.getLocale(this));
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {
        // The dialog is built on first use and kept, and the isShowing check below keeps a second
        // call from showing it twice.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, android.R.style.Theme_Translucent);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(R.layout.dialog_progress);
            // Back cannot close this dialog, so each showLoading needs a matching dissmissLoading
            // on every exit path.
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dissmissLoading() {
        // Nothing happens when no dialog was ever created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void grantReadExternalStoragePermission(int requestCode) {
        // The grant or denial arrives in onRequestPermissionsResult with this same requestCode.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }
}
