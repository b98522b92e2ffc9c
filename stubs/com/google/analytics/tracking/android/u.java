/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * The app's analytics: its trackers and its opt-out.
 */
public class u {
    private static u instance;

    private volatile boolean optOut;

    private u() {
    }

    public static synchronized u a(Context context) {
        if (instance == null) {
            instance = new u();
        }

        return instance;
    }

    /**
     * Opts the app out of analytics (true) or back in.
     */
    public void a(boolean optOut) {
        this.optOut = optOut;
    }

    /**
     * Whether the app is opted out.
     */
    public boolean c() {
        return optOut;
    }

    /**
     * A new tracker.
     */
    public ak a(String name, String trackingId) {
        return new ak(this);
    }
}
