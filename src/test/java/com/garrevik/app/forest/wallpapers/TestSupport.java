package com.garrevik.app.forest.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for background loads, reading streams and assets, and a blank
 * photo entry.
 */
final class TestSupport {

    /**
     * Private constructor: the class holds only static members.
     */
    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; background loads post their results there.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds ahead on the monotonic clock, so changes to the wall clock do not shorten or
        // stretch the wait.
        long end = System.nanoTime() + 10_000_000_000L;
        // One drain before the first check, so results already posted count.
        shadowOf(Looper.getMainLooper()).idle();

        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to post. At 10 ms per round, the 10 s limit
            // allows roughly 1000 rounds.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Glide is a process singleton: loads still running when a test ended would never finish in
     * the next one, so each test starts with a fresh Glide.
     */
    static void resetGlide() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // A static method, so it is invoked with a null receiver.
        tearDown.invoke(null);
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        // The retriever keeps its own application-wide RequestManager. Clearing it makes the next
        // request build one for the new Glide instead of reusing one tied to the torn-down
        // instance.
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks and fails
     * to load, so the wallpaper tests use this one: it keeps the wallpaper's bytes and, as Android
     * does, broadcasts WALLPAPER_CHANGED.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerStandIn {
        /**
         * Static so a test can read the bytes after the activity's call. It keeps the last value
         * across tests until it is overwritten.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // readAll also closes the stream it is given.
            wallpaper = readAll(data);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            return 1;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;

            // Only the bytes actually read are copied, because the last read usually fills the
            // buffer only in part.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            return out.toByteArray();
        }
    }

    static byte[] asset(Context context, String path) throws IOException {
        // Paths are relative to the assets folder, for example
        // Gallery89779/gallery_0/pine_ridge.jpg.
        return readAll(context.getAssets().open(path));
    }

    /**
     * Gives the activity's photo files a blank first entry, read as resources are: an empty string
     * that is not the literal "".
     */
    static void blankFirstPhoto(Activity activity) {
        Resources real = activity.getResources();
        // Replaces the activity's mResources field, so later getResources calls on this activity
        // return the wrapper. The wrapper shares the real AssetManager, display metrics and
        // configuration.
        ReflectionHelpers.setField(activity, "mResources", new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // The real array is fetched on every call, so the blank entry is applied each time
                // the array is read.
                String[] entries = real.getStringArray(id);

                if (id == R.array.Gallery89779_photo_files) {
                    // A distinct String object, so the entry equals "" but is not the same
                    // instance as the literal.
                    entries[0] = new String();
                }

                return entries;
            }
        });
    }
}
