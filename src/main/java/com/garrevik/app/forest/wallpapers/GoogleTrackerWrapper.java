/*
 * Holds a single instance whose package-visible appContext, googleAnalytics and tracker fields are
 * filled in by AnalyticsTracker.init. sendEvent sends an event only after that setup and only
 * while the static active flag is true. Both static flags are shared by all callers and are not
 * assigned anywhere in this class.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * this is a wrapper for google analytics tracker
 */
public final class GoogleTrackerWrapper {
    private static boolean enabled = true;
    Context appContext;
    GoogleAnalytics googleAnalytics;
    Tracker tracker;
    private static boolean active = false;

    private GoogleTrackerWrapper() {
    }

    public static GoogleTrackerWrapper getInstance() {
        return Holder.instance;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isActive() {
        return active;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public final void sendEvent(@SuppressWarnings("SameParameterValue") final String category,
                                @SuppressWarnings("SameParameterValue") final String action,
                                final String label,
                                final Long value) {
        // Without a tracker, or while active is false, the event is dropped and nothing is
        // reported.
        if (tracker != null && active) {
            String eventLabel = label;
            // A null label becomes the package name, so every sent event carries a label; value
            // may still be null.
            if (eventLabel == null) {
                eventLabel = "com.garrevik.app.forest.wallpapers";
            }
            tracker.send(MapBuilder
                    .createEvent(category, action, eventLabel, value).build());
        }
    }

    /**
     * Holder
     */
    private static final class Holder {
        /**
         * Created once, on the first getInstance call, under the JVM's class-initialization lock.
         */
        public static final GoogleTrackerWrapper instance = new GoogleTrackerWrapper();
    }
}
