// Replacement of the unserved library com.akexorcist.localizationactivity, with only what the app
// calls: the chosen locale is kept in SharedPreferences and applied to the activity's resources.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationActivityDelegate {
    private static final String PREFERENCES_NAME = "localization_activity";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the locale and applies it to the activity's resources. Views already inflated keep
     * their text; what is read from the resources afterwards follows the new locale.
     */
    public void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
        applyLanguage();
    }

    /**
     * The kept locale, or the device's default until one has been set.
     */
    public Locale getLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (language == null) {
            return Locale.getDefault();
        }
        return new Locale(language, preferences.getString(KEY_COUNTRY, ""));
    }

    /**
     * Puts the kept locale into the activity's resources configuration.
     */
    public void applyLanguage() {
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getLanguage(activity));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
