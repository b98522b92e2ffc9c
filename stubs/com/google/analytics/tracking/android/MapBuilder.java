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
public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    private MapBuilder(String hitType) {
        map.put("&t", hitType);
    }

    /**
     * A screen view.
     */
    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    /**
     * An event; the label and value may be null.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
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

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
