/*
 * Glide Target that never displays anything: every load and lifecycle callback is empty, and the
 * request is stored in and read from a shared RequestHolder instead of the target itself. Targets
 * built on the same holder therefore share one request, and getRequest returns whatever setRequest
 * last stored there.
 */
package com.garrevik.app.forest.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
    private RequestHolder holder;

    public ClearingTarget(RequestHolder requestHolder) {
        this.holder = requestHolder;
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void getSize(SizeReadyCallback sizeCallback) {
        // Both dimensions are reported as Integer.MIN_VALUE before the throw, so the callback has
        // already run when the IllegalArgumentException reaches the caller.
        sizeCallback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void setRequest(Request request) {
        // The request lives in the holder, so getRequest() returns whatever the holder currently has.
        this.holder.setRequest(request);
    }

    @Override
    public final Request getRequest() {
        return this.holder.getRequest();
    }

    @Override
    public final void onLoadFailed(Exception exc, Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }
}
