/*
 * A per-application singleton that first checks an in-memory LruCache keyed by asset path. On a
 * miss it starts a Glide bitmap load of the asset, records the task against its view, then caches
 * the result and hands it to the task. A second load for the same view, or cancel, clears the
 * earlier Glide request through the task's RequestHolder. The running map is not synchronized,
 * which is why every call must come from the main thread.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads asset images off the main thread through Glide and keeps the loaded ones in memory. One
 * loader serves the whole app. Must be called on the main thread.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;

    private final LruCache<String, BitmapDrawable> loaded =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    /**
     * The load still running for each view.
     */
    private final Map<ImageView, ImageLoadTask> running = new WeakHashMap<>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        Context appContext = context.getApplicationContext();

        // The loader is keyed by application context. Passing a different application context
        // builds a new loader whose cache starts empty.
        if (instance == null || instance.context != appContext) {
            instance = new ImageLoader(appContext);
        }

        return instance;
    }

    /**
     * Returns the asset's image at once when it is already loaded. Otherwise returns null, loads
     * it off the main thread and hands it to the task; a load still running for the task's view is
     * cleared first.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadTask task) {
        // Cancelling first keeps at most one load per view in flight, even when the image is then
        // found in the cache.
        cancel(task.imageView);

        BitmapDrawable drawable = loaded.get(assetPath);

        if (drawable != null) {
            return drawable;
        }

        // The map's weak keys let the entry of a view that is no longer referenced go away with
        // it.
        running.put(task.imageView, task);
        // The target stores its request in the task's holder instead of on a view. cancel can then
        // clear it through a ClearingTarget built from that same holder.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void setRequest(Request request) {
                task.requestHolder.setRequest(request);
            }

            @Override
            public Request getRequest() {
                return task.requestHolder.getRequest();
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // A finished load is never cleared, so Glide does not reuse the bitmap kept here.
                if (running.get(task.imageView) == task) {
                    running.remove(task.imageView);
                }

                BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
                // The image is cached before delivery, so the next bind of this path returns at
                // once, even if this task's view has since moved on.
                loaded.put(assetPath, image);
                task.onImageLoaded(image);
            }
        });

        return null;
    }

    /**
     * Clears the load still running for the view, if any.
     */
    public void cancel(ImageView imageView) {
        ImageLoadTask task = running.remove(imageView);

        if (task != null) {
            Glide.clear(new ClearingTarget<>(task.requestHolder));
        }
    }
}
