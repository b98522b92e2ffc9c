/*
 * Robolectric tests of the app's screens. They cover the grid opening the pinned pager and Up
 * returning to it, analytics hits for screens, context-menu events and the opt-out preference, and
 * the banner on each screen with its delayed reload. Each test starts with Glide reset, a null
 * media provider registered and the tracker's recorded hits emptied, so hits from the application
 * start do not leak into the assertions.
 */
package com.garrevik.app.forest.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import adservice.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    private Application app;
    /**
     * The tracker's hits list and counters are read directly to check what analytics received.
     */
    private EasyTracker tracker;

    @Before
    public void startApp() throws Exception {
        TestSupport.resetGlide();
        ShadowContentResolver.registerProviderInternal("media", null);
        app = RuntimeEnvironment.getApplication();
        tracker = EasyTracker.getInstance(app);
        tracker.hits.clear();
    }

    /**
     * Returns the most recent hit; it throws when no hit was recorded.
     */
    private Map<String, String> lastHit() {
        List<Map<String, String>> hits = tracker.hits;
        return hits.get(hits.size() - 1);
    }

    private static boolean showsUp(AppCompatActivity activity) {
        // True when the action bar's display options include the home-as-Up flag that
        // AndromoActivity.onCreate sets for reachable parents.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void thePagerOpenedFromTheGridIsPinnedAndGoesUpToIt() {
        Gallery89779 grid = Robolectric.buildActivity(Gallery89779.class).setup().get();
        // Runs posted main-thread work so the grid has laid out its first cells before one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Forest Wallpapers", grid.getSupportActionBar().getTitle());
        assertFalse(showsUp(grid));
        // The grid shows no Up arrow, and with a style other than "material" NavigationHelper
        // reports no parent either.
        assertFalse(new AndromoActivity.NavigationHelper().isParentReachable(grid, "holo"));

        ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // The click's intent is captured rather than run, then used to build the pager, so the
        // pager receives the same extras.
        Intent tap = shadowOf(grid).getNextStartedActivity();
        Gallery89779_Content pager = Robolectric.buildActivity(Gallery89779_Content.class, tap).setup().get();
        assertTrue(showsUp(pager));
        TypedValue pinned = new TypedValue();
        assertTrue(pager.getTheme().resolveAttribute(R.attr.detailToolbarPinned, pinned, true));
        assertTrue(pinned.data != 0);
        // The attribute resolves only on the pager, because only detail screens get their
        // overrides style applied.
        assertFalse(grid.getTheme().resolveAttribute(R.attr.detailToolbarPinned, pinned, true));

        // Up must start the grid with CLEAR_TOP and finish the pager.
        assertTrue(pager.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery89779.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void analyticsFollowsScreensEventsAndTheOptOutPreference() {
        assertSame(app, AndromoApplication.getInstance());
        // The count is compared with its value at the start of the test, not with a fixed number.
        int started = tracker.activitiesActive;

        ActivityController<Gallery89779> controller = Robolectric.buildActivity(Gallery89779.class).setup();
        Gallery89779 grid = controller.get();
        assertEquals(started + 1, tracker.activitiesActive);
        // A screen hit is an "appview" type in &t with the canonical class name in &cd.
        assertTrue(tracker.hits.stream().anyMatch(hit -> "appview".equals(hit.get("&t"))
                && Gallery89779.class.getCanonicalName().equals(hit.get("&cd"))));

        // Write permission is granted before the first context-menu item of the second cell is
        // chosen; the resulting event's label is that cell's asset path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1).createContextMenu(menu);
        grid.onContextItemSelected(menu.getItem(0));
        assertEquals("Set picture as", lastHit().get("&ea"));
        assertEquals("Gallery89779/gallery_0/autumn_sun.jpg", lastHit().get("&el"));

        controller.pause().stop();
        assertEquals(started, tracker.activitiesActive);
        // After stop, the active count is back to its starting value and the tracker holds a
        // timer.
        assertNotNull(tracker.timer);

        // commit writes at once, and the registered listener turns the false value into an
        // app-wide opt-out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_analytics", false).commit();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
        int kept = tracker.hits.size();
        controller.start();
        AnalyticsTracker.trackEventFull("Photo", "Set as wallpaper", "x");
        // With opt-out set, neither the restart's screen hit nor the explicit event adds a hit.
        assertEquals(kept, tracker.hits.size());
    }

    @Test
    public void everyScreenShowsTheBannerAndLoadsItAgainLater() {
        // The two gallery screens and the web screen must each hold a BannerAdView in
        // contentAdLayout right after setup.
        Class<?>[] screens = { Gallery89779.class, Gallery89779_Content.class, Website653888.class };
        for (Class<?> screen : screens) {
            // Hits are cleared per screen, so lastHit always belongs to the screen under test.
            tracker.hits.clear();
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
            View banner = adLayout.getChildAt(0);
            assertTrue(banner instanceof BannerAdView);

            // Idling delivers the banner's failure callback, which must arrive as an AdMob "Failed
            // (Nothing Received)" event.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("AdMob", lastHit().get("&ec"));
            assertEquals("Failed (Nothing Received)", lastHit().get("&ea"));

            // Advancing the clock by the delay runs onDelayedAdLoad. Afterwards the banner must be
            // a new instance and still the only child of the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSettings.DELAYED_AD_LOAD_MILLIS));
            assertNotSame(banner, adLayout.getChildAt(0));
            assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
            assertEquals(1, adLayout.getChildCount());
        }
    }
}
