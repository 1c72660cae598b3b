/*
 * Hides or shows the soft keyboard through the system InputMethodManager, using a view's window
 * token to say which window the keyboard belongs to.
 */
package am.app.busticks.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard from whichever view has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new view stands in so the hide call still has a view to take a
        // window token from.
        hideKeyboard(activity, view != null ? view : new View(activity));
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard.
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
