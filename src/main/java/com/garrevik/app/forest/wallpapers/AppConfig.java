/*
 * Constants about the app's look; getThemeStyle reads the theme resource id from the manifest's
 * application entry.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;

/**
 * The app's look: its style name and its theme.
 */
final class AppConfig {

    /**
     * The style the app is built in.
     */
    static final String STYLE = "material";

    private AppConfig() {
    }

    /**
     * The resource id of the application's theme.
     */
    static int getThemeStyle(Context context) {
        return context.getApplicationInfo().theme;
    }
}
