/*
 * Sets up the whole process: it stores itself for getInstance, starts AnalyticsTracker and applies
 * the current opt-out setting. It then listens for later changes to the enable_analytics
 * preference. That preference means "enabled", so its negation is passed on as the opt-out flag.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The application: starts analytics and mirrors the enable_analytics preference into it.
 */
public class AndromoApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static AndromoApplication instance;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Other preference keys are ignored. A missing value counts as enabled, so the
                    // default true becomes opt-out false.
                    if ("enable_analytics".equals(key)) {
                        AnalyticsTracker.handlePreferenceChange(AndromoApplication.this,
                                !preferences.getBoolean(key, true));
                    }
                }
            };

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        AnalyticsTracker.init(this);
        AnalyticsTracker.toggleOptOut(this);
        // The listener is registered after the first toggleOptOut, so only later edits go through
        // handlePreferenceChange.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }
}
