package com.garrevik.app.forest.wallpapers;

import android.net.Uri;

/**
 * The URIs that the web screen's intents carry.
 */
final class UriIntents {

    private UriIntents() {
    }

    /**
     * The URI an intent carries for the link. The flags, given by the caller, change nothing here.
     */
    static Uri convert(Uri uri, int flags) {
        return uri.normalizeScheme();
    }

    /**
     * The URI that another app opens for the link.
     */
    static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
