package am.app.busticks.fragments;

import am.app.busticks.activities.FragmentStackContainerActivity;
import am.app.busticks.utils.WidgetUtils;

import android.support.design.widget.Snackbar;

/**
 * Very simple base fragment that allows you to display messages on the screen
 * and tell if a fragment already has options menu
 */
public abstract class StackFragment extends ProgressFragment {

    protected static final String EXTRA_TITLE = "extra.stack.fragment.title";

    /**
     * Flag showing if this fragment has an options menu
     */
    private boolean hasOptionsMenu = false;
    private String mFragmentTag, mTitle;

    /**
     * The tag is fixed at construction; subclasses pass it from their no-argument constructors,
     * and getFragmentTag is final so it cannot be overridden.
     */
    public StackFragment(String tag) {
        mFragmentTag = tag;
    }

    /**
     * The cast throws ClassCastException if the host activity is not a
     * FragmentStackContainerActivity.
     */
    public FragmentStackContainerActivity getContainerActivity() {
        return (FragmentStackContainerActivity) getActivity();
    }

    public final String getFragmentTag() {
        return mFragmentTag;
    }

    /**
     * Keeps the hasOptionsMenu field in step with the value passed to the framework, so this class
     * can read it back.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
        hasOptionsMenu = hasMenu;
    }

    /**
     * Displays a snack bar with given text and LENGTH_SHORT duration
     *
     * @param text A text to display
     */
    public void showSnackbar(String text) {
        // Snackbars are anchored to this fragment's view, so these methods are meant for use after
        // onCreateView.
        WidgetUtils.showSnackbar(getActivity(), getView(), text, Snackbar.LENGTH_SHORT);
    }

    /**
     * Displays a snack bar with given text and LENGTH_LONG duration
     *
     * @param text A text to display
     */
    public void showSnackbarLong(String text) {
        WidgetUtils.showSnackbar(getActivity(), getView(), text, Snackbar.LENGTH_LONG);
    }

    /**
     * Method to show a message with multiple text lines and a callback
     *
     * @param text       a text to display
     * @param textLines  a number of lines in the text view
     * @param duration   duration to display (LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE)
     * @param callback   a callback passed to the snack bar
     */
    public void showMultiLineSnackbar(String text, int textLines, int duration, Snackbar.Callback callback) {
        WidgetUtils.showMultiLineSnackbar(getActivity(), getView(), text, textLines, duration, callback);
    }

    /**
     * Show a snack bar with given text resource and LENGTH_SHORT duration
     *
     * @param textRes A text resource id
     */
    public void showSnackbar(int textRes) {
        WidgetUtils.showSnackbar(getActivity(), getView(), textRes, Snackbar.LENGTH_SHORT);
    }

    /**
     * Show a snack bar with given text resource and LENGTH_LONG duration
     *
     * @param textRes A text resource id
     */
    public void showSnackbarLong(int textRes) {
        WidgetUtils.showSnackbar(getActivity(), getView(), textRes, Snackbar.LENGTH_LONG);
    }

    /**
     * The title is stored so updateActivityTitle can apply it to the activity again later.
     */
    protected void setTitle(String title) {
        mTitle = title;
        updateActivityTitle();
    }

    protected void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Uses getActivity, so it only works while the fragment is attached.
     */
    public void updateActivityTitle() {
        getActivity().setTitle(mTitle);
    }
}
