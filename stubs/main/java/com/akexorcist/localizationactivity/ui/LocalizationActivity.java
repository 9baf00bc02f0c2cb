// Replacement of the unserved library com.akexorcist.localizationactivity, with only what the app
// calls: an AppCompatActivity whose resources follow the locale kept by LocalizationActivityDelegate.
package com.akexorcist.localizationactivity.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private final LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the subclass inflates its layout, so the views get the kept locale's texts.
        localizationDelegate.applyLanguage();
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes a resource-qualifier style code: "ko" is Korean, "pt_rBR" is language pt with country
     * RBR, so getCurrentLanguage().toString() then gives "pt_RBR".
     */
    public void setLanguage(String language) {
        String[] parts = language.split("_");
        localizationDelegate.setLanguage(this, new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
    }

    public Locale getCurrentLanguage() {
        return localizationDelegate.getLanguage(this);
    }
}
