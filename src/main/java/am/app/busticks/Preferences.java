/*
 * Stores the signed-in user's profile, token, validation and promo flags, locale and country in
 * one private SharedPreferences file, read and written through static helpers that each take a
 * Context. Every setter writes one key with apply(), so the next getter sees the new value at once
 * while the disk write finishes in the background. getUser and setUser move the whole profile
 * between that file and a User object, mapping the stored boolean validation flag to the confirmed
 * field as 1 or 0. clear wipes every key, so afterwards all getters fall back to their defaults.
 */
package am.app.busticks;

import am.app.busticks.models.User;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Name of the single preferences file; every key below lives in it, including locale and
     * country, so clear() resets those too.
     */
    private static final String PREFERENCES_AUTH = "prefs.auth";
    private static final String PREFERENCES_VALIDATION = "prefs.isValid";
    private static final String PREFERENCES_HAS_PROMO = "prefs.has.promo";
    private static final String PREFERENCES_USER_ID = "prefs.user.id";
    private static final String PREFERENCES_FIRST_NAME = "prefs.user.first_name";
    private static final String PREFERENCES_LAST_NAME = "prefs.user.last_name";
    private static final String PREFERENCES_EMAIL = "prefs.user.email";
    private static final String PREFERENCES_AVATAR = "prefs.user.avatar";
    private static final String PREFERENCES_ACCESS_TOKEN = "prefs.user.token";
    private static final String PREFERENCES_PHONE = "prefs.user.phone";
    private static final String PREFERENCES_LOCALE = "prefs.locale";
    private static final String PREFERENCES_COUNTRY = "prefs.country";
    private static final String PREFERENCES_USER = "prefs.user";

    public static boolean isValid(Context context) {
        return getAuthPreferences(context).getBoolean(PREFERENCES_VALIDATION, false);
    }

    /**
     * Returns the stored promo value as an int, or 0 when nothing has been stored.
     */
    public static int hasPromo(Context context) {
        return getAuthPreferences(context).getInt(PREFERENCES_HAS_PROMO,0);
    }


    /**
     * Falls back to the literal "512" when no id is stored, the same default getUser uses.
     */
    public static String getUserId(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_USER_ID, "512");
    }

    public static String getFirstName(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_FIRST_NAME, null);
    }

    public static String getLastName(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_LAST_NAME, null);
    }

    public static String getEmail(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_EMAIL, null);
    }

    public static String getAvatarUrl(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_AVATAR, null);
    }

    /**
     * Defaults to an empty string, whereas getUser reads the same key with a null default, so a
     * missing token looks different through the two paths.
     */
    public static String getAccessToken(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_ACCESS_TOKEN, "");
    }

    public static String getPhoneNumber(Context context) {
        return getAuthPreferences(context).getString(PREFERENCES_PHONE, null);
    }

    public static void setFirstName(Context context, String firstName) {
        getAuthPreferences(context).edit().putString(PREFERENCES_FIRST_NAME, firstName).apply();
    }

    public static void setLastName(Context context, String lastName) {
        getAuthPreferences(context).edit().putString(PREFERENCES_LAST_NAME, lastName).apply();
    }

    public static void setIsValid(Context context, boolean isValid) {
        getAuthPreferences(context).edit().putBoolean(PREFERENCES_VALIDATION, isValid).apply();
    }

    public static void setHasPromo(Context context, int hasPromo) {
        getAuthPreferences(context).edit().putInt(PREFERENCES_HAS_PROMO, hasPromo).apply();
    }

    public static void setUserId(Context context, String userId) {
        getAuthPreferences(context).edit().putString(PREFERENCES_USER_ID, userId).apply();
    }

    public static void setEmail(Context context, String email) {
        getAuthPreferences(context).edit().putString(PREFERENCES_EMAIL, email).apply();
    }

    public static void setAvatarUrl(Context context, String avatarurl) {
        getAuthPreferences(context).edit().putString(PREFERENCES_AVATAR, avatarurl).apply();
    }

    public static void setAccessToken(Context context, String accessToken) {
        getAuthPreferences(context).edit().putString(PREFERENCES_ACCESS_TOKEN, accessToken).apply();
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        getAuthPreferences(context).edit().putString(PREFERENCES_PHONE, phoneNumber).apply();
    }

    /**
     * Builds a fresh User from the stored keys; absent profile strings come back null and an
     * absent validation flag becomes confirmed = 0.
     */
    public static User getUser(Context context) {
        User user = new User();
        SharedPreferences prefs = getAuthPreferences(context);
        user.firstname = prefs.getString(PREFERENCES_FIRST_NAME, null);
        user.lastname = prefs.getString(PREFERENCES_LAST_NAME, null);
        user.email = prefs.getString(PREFERENCES_EMAIL, null);
        user.avatar = prefs.getString(PREFERENCES_AVATAR, null);
        user.api_token = prefs.getString(PREFERENCES_ACCESS_TOKEN, null);
        user.phone = prefs.getString(PREFERENCES_PHONE, null);
        // Only a stored true maps to 1; a missing key or false gives 0.
        if (prefs.getBoolean(PREFERENCES_VALIDATION, false)) {
            user.confirmed = 1;
        } else {
            user.confirmed = 0;
        }
        user.isInPromo = prefs.getInt(PREFERENCES_HAS_PROMO,0);
        user.id = prefs.getString(PREFERENCES_USER_ID, "512");
        return user;
    }

    /**
     * Writes every profile field through one editor and a single apply(), so readers see all the
     * new values together. A null string field removes its key, so a later getter returns that
     * key's default, for example "512" for a null id. confirmed is stored as a boolean, so any
     * value other than 1, say 2, is read back by getUser as 0.
     */
    public static void setUser(Context context, User user) {
        getAuthPreferences(context).edit()
                .putString(PREFERENCES_FIRST_NAME, user.firstname)
                .putString(PREFERENCES_LAST_NAME, user.lastname)
                .putString(PREFERENCES_EMAIL, user.email)
                .putString(PREFERENCES_AVATAR, user.avatar)
                .putString(PREFERENCES_ACCESS_TOKEN, user.api_token)
                .putString(PREFERENCES_PHONE, user.phone)
                .putBoolean(PREFERENCES_VALIDATION, user.confirmed == 1)
                .putInt(PREFERENCES_HAS_PROMO,user.isInPromo)
                .putString(PREFERENCES_USER_ID, user.id)
                .apply();
    }

    public static String getLocale(Context context) {
        // Returns "en" until a locale has been saved.
        return getAuthPreferences(context).getString(PREFERENCES_LOCALE, "en");
    }

    public static void setLocale(Context context, String code) {
        getAuthPreferences(context).edit().putString(PREFERENCES_LOCALE, code).apply();
    }

    public static String getCountry(Context context) {
        // Returns "armenia" until a country has been saved.
        return getAuthPreferences(context).getString(PREFERENCES_COUNTRY, "armenia");
    }

    public static void setCountry(Context context, String country) {
        getAuthPreferences(context).edit().putString(PREFERENCES_COUNTRY, country).apply();
    }

    public static void clear(Context context) {
        // Removes every key in the file, including locale and country, not just the user fields.
        getAuthPreferences(context).edit().clear().apply();
    }

    /**
     * Opens the app-private file by name; the framework returns the same cached instance for a
     * name within one process.
     */
    private static SharedPreferences getAuthPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_AUTH, Context.MODE_PRIVATE);
    }
}
