package am.app.busticks.utils;

import am.app.busticks.Preferences;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Stores the language code ("en", "ru") and applies it to the activity's and the
     * application's resources, so strings loaded from now on are in that language.
     */
    public static void setCurrentLanguage(Activity activity, String code) {
        Preferences.setLocale(activity, code);
        Locale locale = new Locale(code);
        apply(activity.getResources(), locale);
        apply(activity.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
