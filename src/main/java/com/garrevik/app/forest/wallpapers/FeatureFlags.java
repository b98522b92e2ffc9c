/*
 * Static helpers that the screens call for wallpaper support and for turning links into intents.
 * An sms link becomes a SENDTO intent, an app link becomes a view intent limited to this package,
 * and any URL becomes a view intent for other apps.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's settings for wallpapers and its ways of handing links to other apps.
 */
final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * This is a wallpaper app, so wallpapers are on.
     */
    static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * The intent for an sms or smsto link: a message to the link's number, with the link's body
     * as the message text when it has one, as in "sms:5551234?body=Hello".
     */
    static Intent buildIntent(Uri uri, String scheme) {
        // The split is done on the encoded part, so an encoded '?' or '&' inside a value cannot
        // break it; each piece is decoded only after splitting. For
        // "sms:5551234?body=Hello%20there" the number is "5551234" and sms_body is "Hello there".
        String part = uri.getEncodedSchemeSpecificPart();
        int queryStart = part.indexOf('?');
        String number = Uri.decode(queryStart == -1 ? part : part.substring(0, queryStart));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, number, null));

        if (queryStart != -1) {
            // When several body parameters appear, the last one wins, because each putExtra
            // replaces the one before; other parameters are dropped.
            for (String parameter : part.substring(queryStart + 1).split("&")) {
                if (parameter.startsWith("body=")) {
                    intent.putExtra("sms_body", Uri.decode(parameter.substring("body=".length())));
                }
            }
        }

        return intent;
    }

    /**
     * Opens one of the app's own links in the screen of this app that takes it. Returns false
     * when none does.
     */
    static boolean tryOpenUri(Activity activity, Uri uri) {
        // setPackage limits the match to this app's activities. resolveActivity is checked first,
        // so an unmatched link returns false instead of being started.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName());

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }

        activity.startActivity(intent);

        return true;
    }

    /**
     * Views the URL in another app. Throws ActivityNotFoundException when no app takes it.
     */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
