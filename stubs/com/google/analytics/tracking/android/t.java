/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import java.util.EnumSet;
import java.util.Set;

/**
 * Records which parts of the SDK the app used.
 */
public class t {

    public enum a_2 {
        EASY_TRACKER_ACTIVITY_STOP
    }

    private static final t instance = new t();

    private final Set<a_2> used = EnumSet.noneOf(a_2.class);

    public static t a() {
        return instance;
    }

    public synchronized void a(a_2 usage) {
        used.add(usage);
    }
}
