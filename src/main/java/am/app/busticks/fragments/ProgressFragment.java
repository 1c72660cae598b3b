/*
 * Gives subclasses a full-screen translucent loading dialog. The dialog is built once in onCreate,
 * because it needs the activity, so neither call may come before onCreate. showLoading shows it
 * and dismissProgressDialog hides it. Both check isShowing, so repeated or unmatched calls do
 * nothing. onDestroy hides it as a last step.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

public abstract class ProgressFragment extends Fragment {

    private Dialog mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoading();
    }

    private void initLoading() {
        mProgressBar = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        mProgressBar.setCancelable(false);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        // MULTIPLY tints the spinner's indeterminate drawable with the main_red color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_red),
                PorterDuff.Mode.MULTIPLY);

        // The no-title feature must be requested before setContentView, which comes last here.
        mProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressBar.setTitle(null);
        // This later call replaces the earlier setCancelable(false), so the back key can close the
        // dialog.
        mProgressBar.setCancelable(true);

        mProgressBar.setContentView(view);
    }


    
    public void showLoading() {
        if (!mProgressBar.isShowing()) {
            mProgressBar.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing would leak its window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
