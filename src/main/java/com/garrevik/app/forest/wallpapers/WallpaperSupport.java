/*
 * Gives fixed answers about how to set a wallpaper: the set-as chooser is on, the fallback is off,
 * and showFallback opens the system picker through ACTION_SET_WALLPAPER.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper on this device.
 */
final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * Whether the ATTACH_DATA "set as" chooser is used.
     */
    static boolean isSetAsSupported() {
        return true;
    }

    /**
     * Whether showFallback is used when no app takes the chooser; otherwise the wallpaper is set
     * directly.
     */
    static boolean isFallbackAvailable() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    static void showFallback(Activity activity) {
        // Throws ActivityNotFoundException when no app handles the action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
