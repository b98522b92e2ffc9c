/*
 * Pairs a view with the asset path it was bound to. When the loader delivers, the image is applied
 * only if the view's tag still equals that path.
 */
package com.garrevik.app.forest.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * One load of an asset image into a view. The image is set only while the view's tag still names
 * the asset, that is while the view has not been bound to another image since.
 */
public class ImageLoadTask {
    final ImageView imageView;
    final String assetPath;
    final RequestHolder requestHolder = new RequestHolder();

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void onImageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as served, so any later delivery for the same path
            // fails the equals check and is ignored.
            imageView.setTag(null);
        }
    }
}
