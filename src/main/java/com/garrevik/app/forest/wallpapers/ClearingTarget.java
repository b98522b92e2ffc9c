package com.garrevik.app.forest.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Target that only keeps its request in the RequestHolder. All lifecycle and resource callbacks
 * are no-ops.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
    private RequestHolder holder;

    public ClearingTarget(RequestHolder requestHolder) {
        this.holder = requestHolder;
    }

    @Override
    public final void a(Drawable drawable) {
    }

    @Override
    public final void b(Drawable drawable) {
    }

    @Override
    public final void a(com.bumptech.glide.f.b.g sizeCallback) {
        // It reports MIN_VALUE sizes but then always throws, so this target must never be sized.
        sizeCallback.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void a(b_2 request) {
        // The request lives in the holder, so e() returns whatever the holder currently has.
        this.holder.setRequest(request);
    }

    @Override
    public final b_2 e() {
        return this.holder.getRequest();
    }

    @Override
    public final void a(Exception exc, Drawable drawable) {
    }

    @Override
    public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> animation) {
    }

    @Override
    public final void d_() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }
}
