/*
 * Unit checks for small helpers that need no activity. The counting Cache subclass records every
 * createElement call and every released element, so the ElementCache tests can tell reuse from
 * creation in both slot modes and after growth. The receiver test sets the static
 * pendingAudioRestore flag by hand and watches onReceive clear it. The loader test binds one
 * ImageView to two paths in turn and a second view elsewhere, and resets Glide itself because this
 * class has no setup method.
 */
package com.garrevik.app.forest.wallpapers;

import static com.garrevik.app.forest.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    /**
     * Counts what it creates and keeps what it is told to release.
     */
    private static final class Cache extends ElementCache<Object> {
        /**
         * Elements handed to releaseElement, in order.
         */
        final List<Object> released = new ArrayList<>();
        /**
         * Count of createElement calls; it stays at 1 while slots are reused.
         */
        int created;

        /**
         * The tests pass step 4 and minimum 0 through to ElementCache unchanged.
         */
        Cache(int growStep, int minSize) {
            super(growStep, minSize);
        }

        @Override
        protected Object createElement() {
            created++;
            return new Object();
        }

        @Override
        protected void releaseElement(Object element) {
            released.add(element);
        }

        @Override
        protected Object[] newArray(int capacity) {
            // Returns an array of exactly the capacity asked for.
            return new Object[capacity];
        }
    }

    @Test
    public void elementCacheCreatesEachSlotOnceInDirectMode() {
        Cache cache = new Cache(4, 0);

        // Fetch again for position 2 below must return the same element and create nothing more.
        Object element = cache.fetch(2);
        assertNotNull(element);
        assertSame(element, cache.fetch(2));
        assertEquals(1, cache.created);
    }

    @Test
    public void elementCacheRecyclesASlotHeldForAnotherPositionInModuloMode() {
        Cache cache = new Cache(4, 0);
        // After ensureCapacity(4, 10), positions share slots by modulo 4; for example 5 mod 4 = 1.
        cache.ensureCapacity(4, 10);

        Object element = cache.fetch(1);
        assertSame(element, cache.fetch(1));
        assertTrue(cache.released.isEmpty());
        // 5 maps to slot 1 too: its element is released and serves position 5.
        assertSame(element, cache.fetch(5));
        // One release and still one creation: the element is reused, not replaced.
        assertEquals(1, cache.released.size());
        assertEquals(1, cache.created);
    }

    @Test
    public void elementCacheKeepsItsElementsWhenItGrows() {
        Cache cache = new Cache(4, 0);
        Object first = cache.fetch(0);

        // Growing must carry the held elements into the larger array.
        cache.ensureCapacity(6, 6);
        assertSame(first, cache.fetch(0));
        assertNotNull(cache.fetch(7));
    }

    @Test
    public void audioReceiverEndsAPendingRestoreOnPausedOnly() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static, so the test sets it directly, and its value outlives the test within
        // the process.
        InterstitialHelperBase.pendingAudioRestore = true;

        // A different action with a Paused state is ignored.
        receiver.onReceive(app, new Intent("other").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.pendingAudioRestore);

        // The Paused name from AudioService.PlaybackState ends the pending restore.
        receiver.onReceive(app, new Intent("").putExtra("", AudioService.PlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.pendingAudioRestore);
    }

    @Test
    public void animationStarterStartsOnlyOnAShownView() {
        Application app = RuntimeEnvironment.getApplication();
        View shown = new View(app);
        View gone = new View(app);
        gone.setVisibility(View.GONE);
        // The same animation goes to both views; only the shown one ends up holding it.
        Animation animation = new AlphaAnimation(0f, 1f);

        new AnimationStarter(shown, animation).run();
        // The GONE view is skipped, so getAnimation stays null.
        new AnimationStarter(gone, animation).run();
        assertSame(animation, shown.getAnimation());
        assertNull(gone.getAnimation());
    }

    @Test
    public void bitFlagsTestsBitEight() {
        // 12 = 8 + 4 has the bit worth 8 set, and 7 = 4 + 2 + 1 does not. The flag is therefore
        // the value 8, not bit index 8, which is 256.
        assertTrue(BitFlags.isFlagEightSet(12));
        assertFalse(BitFlags.isFlagEightSet(7));
    }

    @Test
    public void aRebindClearsTheHeldLoadAndTheNewImageArrivesInFullColour() throws Exception {
        TestSupport.resetGlide();
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String first = "Gallery89779/gallery_0/pine_ridge.jpg";
        String second = "Gallery89779/gallery_0/misty_lake.jpg";

        ImageLoadTask firstTask = new ImageLoadTask(view, first);
        // The tag records the path the view is bound to, the way an adapter would before loading.
        view.setTag(first);
        // A miss returns null, and the task's requestHolder then holds the started request.
        assertNull(loader.loadDrawable(first, firstTask));
        assertNotNull(firstTask.requestHolder.getRequest());

        ImageLoadTask secondTask = new ImageLoadTask(view, second);
        view.setTag(second);
        // Rebinding the same view to another path is also a miss.
        assertNull(loader.loadDrawable(second, secondTask));
        // After the rebind, the first task no longer holds a request.
        assertNull(firstTask.requestHolder.getRequest());

        idleUntil(() -> view.getDrawable() != null);
        // The tag is cleared once the image is set.
        assertNull(view.getTag());
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A second request for the same path returns the very drawable shown, taken from the
        // cache.
        assertSame(view.getDrawable(), loader.loadDrawable(second, new ImageLoadTask(new ImageView(view.getContext()), second)));
        // Full colour here means ARGB_8888, four bytes per pixel.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

        // A view bound elsewhere since its load started keeps what it shows.
        ImageView rebound = new ImageView(view.getContext());
        // The tag differs from the path being loaded, so the finished load must leave this view
        // alone.
        rebound.setTag("elsewhere");
        assertNull(loader.loadDrawable(first, new ImageLoadTask(rebound, first)));
        // Waits until the result is in the cache, which shows the load finished before the view is
        // checked.
        idleUntil(() -> loader.loadDrawable(first, new ImageLoadTask(new ImageView(view.getContext()), first)) != null);
        // The result went into the cache but not into the view tagged elsewhere.
        assertNull(rebound.getDrawable());
    }
}
