package kr.co.evvavel.jo1.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file. A missing string reads as "" and a
 * missing int as 0.
 */
public class PreferenceManager {
    private static final String PREFERENCES_NAME = "evvavel_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * Removes every key, the saved ticket and the language included.
     */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
