package com.garrevik.app.forest.wallpapers;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Custom glide configuration
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    /** {@inheritDoc} */
    @Override
    public final void a(GlideBuilder builder) {
        // Decode images as 32-bit ARGB_8888, four bytes per pixel, keeping full colour.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
