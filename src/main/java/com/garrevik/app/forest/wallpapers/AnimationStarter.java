/*
 * Starts an animation on a view when run later, for example after being posted. The view is held
 * only through a weak reference, so a pending run does not keep it alive. Nothing happens if the
 * view has been collected, the animation is null, or the view is GONE.
 */
package com.garrevik.app.forest.wallpapers;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;

    private final Animation animation;

    public AnimationStarter(final View view, final Animation anim) {
        this.viewRef = new WeakReference<>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        final View view = viewRef.get();
        final Animation anim = animation;
        if (view != null && anim != null) {
            boolean gone = view.getVisibility() == View.GONE;
            if (!gone) {
                view.startAnimation(anim);
            }
        }
    }
}
