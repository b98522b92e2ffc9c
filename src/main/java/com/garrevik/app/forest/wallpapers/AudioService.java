/*
 * A non-instantiable holder for the PlaybackState enum, whose only value is Paused.
 */
package com.garrevik.app.forest.wallpapers;

/**
 * The audio service's playback states, as its broadcasts name them.
 */
public final class AudioService {

    private AudioService() {
    }

    public enum PlaybackState {
        Paused
    }
}
