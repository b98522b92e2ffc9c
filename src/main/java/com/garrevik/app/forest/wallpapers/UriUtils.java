/*
 * Static checks and formatting for links: scheme tests, a decoded display form cut to 40
 * characters, and a tel: URI stripped down to dialable characters.
 */
package com.garrevik.app.forest.wallpapers;

import android.net.Uri;

/**
 * What the web screen needs to know of a link.
 */
final class UriUtils {

    /**
     * Longest text a toast shows of a link before it is cut short.
     */
    private static final int MAX_DISPLAY_LENGTH = 40;

    private UriUtils() {
    }

    /**
     * Whether the link is in the app's own scheme.
     */
    static boolean isAppUri(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /**
     * Whether the link is one of the app's own file or asset pages, which stay in the WebView.
     */
    static boolean isLocalUri(Uri uri) {
        return "file".equals(uri.getScheme());
    }

    static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    static String shorten(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }

        // Keeps 39 characters and appends one ellipsis, so the result is exactly 40. A
        // 41-character text comes back as its first 39 characters plus the ellipsis.
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }

    /**
     * A tel: URI with only what a dialer takes: digits, +, *, #, and the pause characters , and ;.
     */
    static Uri cleanPhoneUri(Uri uri) {
        // The scheme-specific part is decoded before filtering; for example, "tel:(555) 123-4567"
        // becomes "tel:5551234567".
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceAll("[^0-9+*#,;]", ""), null);
    }
}
