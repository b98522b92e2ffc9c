/*
 * Configures Glide at startup to prefer full-colour ARGB_8888 bitmaps when decoding images, and
 * registers no extra components.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Custom glide configuration
 */
public class GlideConfiguration implements GlideModule {

    /** {@inheritDoc} */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 image decodes to 8,294,400
        // bytes, about 8.3 MB.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /** {@inheritDoc} */
    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
