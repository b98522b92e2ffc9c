/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the map of one hit.
 */
public class z {
    private final Map<String, String> map = new HashMap<>();

    private z(String hitType) {
        map.put("&t", hitType);
    }

    /**
     * A screen view.
     */
    public static z b() {
        return new z("appview");
    }

    /**
     * An event; the label and value may be null.
     */
    public static z a(String category, String action, String label, Long value) {
        z builder = new z("event");
        builder.map.put("&ec", category);
        builder.map.put("&ea", action);

        if (label != null) {
            builder.map.put("&el", label);
        }

        if (value != null) {
            builder.map.put("&ev", value.toString());
        }

        return builder;
    }

    public Map<String, String> a() {
        return new HashMap<>(map);
    }
}
