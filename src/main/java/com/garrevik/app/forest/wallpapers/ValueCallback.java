/*
 * A single-method listener through which a picked photo index is reported.
 */
package com.garrevik.app.forest.wallpapers;

/**
 * Told which photo index was picked.
 */
public interface ValueCallback {
    void onIndexChanged(int index);
}
