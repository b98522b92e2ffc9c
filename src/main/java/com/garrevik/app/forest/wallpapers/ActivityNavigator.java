/*
 * Routes screen launches through one static method that hands the intent straight to the given
 * activity.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
final class ActivityNavigator {

    private ActivityNavigator() {
    }

    static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
