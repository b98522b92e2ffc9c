/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * The app's analytics: its trackers and its opt-out.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private volatile boolean optOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }

        return instance;
    }

    /**
     * Opts the app out of analytics (true) or back in.
     */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    /**
     * Whether the app is opted out.
     */
    public boolean getAppOptOut() {
        return optOut;
    }

    /**
     * A new tracker.
     */
    public Tracker getTracker(String name, String trackingId) {
        // Ignores both arguments and makes a new tracker per call; the SDK keeps one per name.
        return new Tracker(this);
    }
}
