/*
 * Shows Snackbars tinted with the text_gray color; the String overload routes through
 * showMultiLineSnackbar with a line cap from resources and no callback, while the resource-id
 * overload builds its own.
 */
package am.app.busticks.utils;

import am.app.busticks.R;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public class WidgetUtils {
    public static void showSnackbar(Context context, View v, String message, int length) {
        showMultiLineSnackbar(context, v, message, context.getResources().getInteger(R.integer.default_snackbar_lines), length, null);
    }

    public static void showSnackbar(Context context, View v, int message, int length) {
        // A null view or a zero resource id shows nothing.
        if (v != null && message != 0) {
            Snackbar snackbar =  Snackbar.make(v, message, length);
            setSnackbarBgColor(context, snackbar);
            snackbar.show();
        }
    }

    private static void setSnackbarBgColor(Context context, Snackbar snackbar){
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.text_gray));
    }

    public static void showMultiLineSnackbar(Context context, View v, String message, int line, int length, Snackbar.Callback callBack) {
        if (!(v == null || message == null)) {
            // The LENGTH_SHORT given here is replaced by setDuration with the caller's length.
            Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
            setSnackbarBgColor(context, snackbar);
            snackbar.setDuration(length);
            snackbar.setCallback(callBack);
            // Caps the message TextView, found by the snackbar_text id, at the given number of
            // lines.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(line);
            snackbar.show();
        }
    }
}
