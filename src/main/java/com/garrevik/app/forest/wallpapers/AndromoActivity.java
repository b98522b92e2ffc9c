/*
 * Every screen extends this class and answers its abstract questions, and onCreate acts on the
 * answers in a fixed order. It applies the detail style to the theme, calls super.onCreate, sets
 * the window background, inflates the subclass's layout, sets up the toolbar and Up arrow, then
 * posts the delayed ad load. onStart and onStop report the screen to AnalyticsTracker, and
 * onDestroy drops the pending ad load. Up starts the first parent class other than this one with
 * CLEAR_TOP and finishes this screen.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: detail theme overrides, the toolbar with Up to the parent screen,
 * analytics screen views and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * The Handler is created on the thread that builds the activity, so the delayed ad load runs
     * on the main thread.
     */
    private final Handler delayedAdHandler = new Handler();

    /**
     * A single Runnable instance lets onDestroy remove exactly what onCreate posted.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Inflates the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Class names of the screens Up may lead to, in order of preference.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * The style applied over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called once, AdSettings.DELAYED_AD_LOAD_MILLIS after the screen is created.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style goes onto the theme before any view is inflated, so the subclass's layout and
        // toolbar are built with the detail overrides; non-detail screens keep the plain theme.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }

        super.onCreate(savedInstanceState);

        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }

        // The subclass inflates its layout here, after the theme is final and before the toolbar
        // lookup. When isToolbarEnabled is true, the layout must contain R.id.toolbar.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));

            if (isParentReachable()) {
                // The support action bar is non-null here because setSupportActionBar has just
                // installed it.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // A new post is made on every create, and onDestroy removes it, so a destroyed screen
        // never gets onDelayedAdLoad.
        delayedAdHandler.postDelayed(delayedAdLoad, AdSettings.DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onDestroy() {
        delayedAdHandler.removeCallbacks(delayedAdLoad);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The screen name is the type, a colon and a space, then the title; for example, type
        // "Gallery" and title "Forest" give "Gallery: Forest".
        AnalyticsTracker.trackScreen(this, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsTracker.onActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here only for the home item, and only when a parent other than this class
        // exists; anything else goes to the default handling.
        String parentClassName = getParentClassName();

        if (item.getItemId() == android.R.id.home && parentClassName != null) {
            Intent intent = new Intent();
            intent.setClassName(this, parentClassName);
            // CLEAR_TOP returns to an existing parent instance in the task and drops the screens
            // above it, instead of stacking a new copy; finish also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * The first parent screen that is not this one, or null when there is none.
     */
    private String getParentClassName() {
        for (String className : getParentClassNamesArray()) {
            // Entries naming this very class are skipped. For example, with {"A", "B"} on screen A
            // the result is "B"; with {"A"} alone it is null.
            if (!className.equals(getClass().getName())) {
                return className;
            }
        }

        return null;
    }

    /**
     * Tells a screen whether Up leads anywhere: only in the app's own style, and only when the
     * screen has a parent other than itself.
     */
    public static final class NavigationHelper {

        /**
         * Returns false for any style other than AppConfig.STYLE; the style check comes first, so
         * the parent list is read only when the style matches.
         */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return AppConfig.STYLE.equals(style) && activity.getParentClassName() != null;
        }
    }
}
