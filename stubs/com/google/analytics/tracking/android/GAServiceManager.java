/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

/**
 * Dispatches the kept hits. Here hits are kept and never sent, so a dispatch has nothing to do.
 */
public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    private int dispatchPeriodSeconds;

    public static GAServiceManager getInstance() {
        return instance;
    }

    /**
     * Sets how often the kept hits would be dispatched.
     */
    public void setLocalDispatchPeriod(int seconds) {
        // This stub only stores the period and schedules nothing, while the SDK dispatches on it;
        // its dispatchLocalHits is empty.
        dispatchPeriodSeconds = seconds;
    }

    /**
     * Dispatches the kept hits now.
     */
    public void dispatchLocalHits() {
    }
}
