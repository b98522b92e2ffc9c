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
public class GAUsage {

    public enum Field {
        EASY_TRACKER_ACTIVITY_STOP
    }

    private static final GAUsage instance = new GAUsage();

    private final Set<Field> used = EnumSet.noneOf(Field.class);

    public static GAUsage getInstance() {
        return instance;
    }

    public synchronized void setUsage(Field usage) {
        // Only kept here; the SDK also reports usage in its hits.
        used.add(usage);
    }
}
