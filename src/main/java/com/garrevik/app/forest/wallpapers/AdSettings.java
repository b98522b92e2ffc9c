/*
 * Holds the ad constants: the delay before a screen's second ad load, and the single banner
 * position.
 */
package com.garrevik.app.forest.wallpapers;

/**
 * Where ads go, and when a screen loads its ad again.
 */
public final class AdSettings {

    /**
     * How long after a screen is created its onDelayedAdLoad runs.
     */
    static final long DELAYED_AD_LOAD_MILLIS = 30000L;

    private AdSettings() {
    }

    public enum Position {
        CONTENT
    }
}
