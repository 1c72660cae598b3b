/*
 * Small static helpers for a connectivity check, the no-network toast, and date formatting for
 * display and for the server.
 */
package am.app.busticks.utils;

import am.app.busticks.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkToast(Context context) {
        Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Local date and time, "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(long milliseconds) {
        // Locale.US keeps the digits ASCII whatever language the app is in. The device's time zone
        // applies, so 0 ms prints as 1970-01-01 00:00 only under UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(milliseconds));
    }

    /**
     * Local date, "yyyy-MM-dd", as the server takes start dates.
     */
    public static String formatShortDate(long milliseconds) {
        // A new formatter is made on each call because a shared SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(milliseconds));
    }
}
