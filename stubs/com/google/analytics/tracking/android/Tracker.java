/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tracker: each hit it is given, with the parameters set on it, is kept while the app is not
 * opted out.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * The hits kept, oldest first.
     */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Sets a parameter that goes with every later hit.
     */
    public void set(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * Keeps the hit, over the parameters set, unless the app is opted out.
     */
    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) {
            return;
        }

        Map<String, String> kept = new HashMap<>(parameters);
        kept.putAll(hit);
        hits.add(kept);
    }
}
