/*
 * Routes app analytics to three backends, each gated by a static flag: EasyTracker, the
 * GoogleTrackerWrapper singleton, and Singleton.Holder. init must run first with a non-null
 * context, because trackScreenName and trackEventFull do nothing while appContext is null. The
 * "enable_analytics" preference and the GoogleAnalytics app opt-out are kept in step. toggleOptOut
 * and handlePreferenceChange push the preference into the opt-out, and init copies the opt-out
 * back into the preference. onActivityStop does its own bookkeeping on EasyTracker's
 * active-activity count, which trackScreen raises through activityStart.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GAUsage;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Timer;

/**
 * analytics tracker
 */
public final class AnalyticsTracker {
    /* - - - - - - - - - - Constants - - - - - - - - - - */
    private static final String ANALYTICS = "Analytics";
    private static final String ENABLED_IN_PREFS = "Enabled in Prefs";
    private static final String DISABLED_IN_PREFS = "Disabled in Prefs";
    private static final String CLICKED = "Clicked";
    private static final String RECEIVED = "Received";
    private static final String FAILED = "Failed (Nothing Received)";
    private static final String ADMOB = "AdMob";
    /* - - - - - - - - - - Variables - - - - - - - - - - */
    private static boolean analyticsEnabled = true;
    /**
     * Gates every branch that uses GoogleTrackerWrapper; while it is false, init leaves the
     * wrapper's fields unset.
     */
    private static boolean trackerEnabled = false;
    /**
     * Gates the branches that read Singleton.Holder.instance.
     */
    private static boolean otherTrackingEnabled = false;
    /**
     * Set by init and null until then, which turns trackScreenName and trackEventFull into no-ops.
     */
    private static Context appContext = null;

    /**
     * Undoes what trackScreen's activityStart counts, working directly on EasyTracker's fields
     * rather than through a single library call.
     */
    static void onActivityStop(final Activity activity) {
        if (analyticsEnabled) {
            EasyTracker tracker = EasyTracker.getInstance(activity);
            GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_STOP);
            tracker.activitiesActive--;
            // The clamp keeps an unmatched stop from leaving the count negative: a count of 0 goes
            // to -1 and back to 0.
            tracker.activitiesActive = Math.max(0, tracker.activitiesActive);
            tracker.lastOnStopTime = tracker.clock.currentTimeMillis();
            // once no activity is running, wait a second for another one to start
            if (tracker.activitiesActive == 0) {
                // Clearing before scheduling keeps an earlier pending task from running alongside
                // the new one.
                tracker.clearExistingTimer();
                tracker.timerTask = tracker.new NotRunningTimerTask();
                tracker.timer = new Timer("waitForActivityStart");
                tracker.timer.schedule(tracker.timerTask, 1000L);
            }
        }
        if (trackerEnabled) {
            GoogleTrackerWrapper wrapper = GoogleTrackerWrapper.getInstance();
            if (!wrapper.isEnabled()) {
                wrapper.sendEvent("", "", "", 0L);
            }
        }
        if (otherTrackingEnabled) {
            Singleton other = Singleton.Holder.instance;
        }
    }

    /**
     * On the EasyTracker path, name is unused and only the activity count is raised. name reaches
     * analytics only on the wrapper path, as the "&cd" screen field of an app-view hit.
     */
    static void trackScreen(final Activity activity, final String name) {
        if (analyticsEnabled) {
            EasyTracker.getInstance(activity).activityStart(activity);
        }
        if (trackerEnabled) {
            GoogleTrackerWrapper wrapper = GoogleTrackerWrapper.getInstance();
            if (!wrapper.isEnabled() && wrapper.tracker != null
                    && wrapper.isActive() && !wrapper.isEnabled()) {
                wrapper.tracker.set("&cd", name);
                wrapper.tracker.send(MapBuilder.createAppView().build());
            }
        }
        if (otherTrackingEnabled) {
            Singleton other = Singleton.Holder.instance;
        }
    }

    /**
     * Opts the whole app out of GoogleAnalytics, but only when at least one backend flag is on.
     */
    static void disableTracking(final Context context) {
        if (isAnyEnabled()) {
            GoogleAnalytics.getInstance(context).setAppOptOut(true);
        }
    }

    /**
     * On the wrapper path, the event is logged before the wrapper is opted out when disabling, and
     * after it is opted back in when enabling. In both directions the event is sent while the
     * wrapper is still opted in.
     */
    static void handlePreferenceChange(final Context context, final boolean disable) {
        GoogleAnalytics.getInstance(context).setAppOptOut(disable);

        if (trackerEnabled) {
            if (disable) {
                logEvent(ANALYTICS, DISABLED_IN_PREFS);
                // Pushes queued hits now instead of waiting for the 300-second local dispatch
                // period that init sets.
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            GoogleTrackerWrapper wrapper = GoogleTrackerWrapper.getInstance();
            if (wrapper.googleAnalytics != null) {
                wrapper.googleAnalytics.setAppOptOut(disable);
            }
            if (!disable) {
                logEvent(ANALYTICS, ENABLED_IN_PREFS);
            }
        } else if (otherTrackingEnabled) {
            if (disable) {
                logEvent(ANALYTICS, DISABLED_IN_PREFS);
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            Singleton other = Singleton.Holder.instance;
            if (!disable) {
                logEvent(ANALYTICS, ENABLED_IN_PREFS);
            }
        }
    }

    /**
     * Sends an app view named by "&cd" through the EasyTracker bound to the stored application
     * context.
     */
    static void trackScreenName(final String name) {
        if (analyticsEnabled && appContext != null) {
            Tracker tracker = EasyTracker.getInstance(appContext);
            tracker.set("&cd", name);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Passes a null label and value; the wrapper replaces the null label with the package name.
     */
    static void trackEvent(final String category, final String action) {
        if (trackerEnabled && !GoogleTrackerWrapper.getInstance().isEnabled()) {
            GoogleTrackerWrapper.getInstance().sendEvent(category, action, null, null);
        }
    }

    /**
     * label may be null, and the event value is always null here.
     */
    static void trackEventFull(final String category, final String action, final String label) {
        if (analyticsEnabled && appContext != null) {
            EasyTracker.getInstance(appContext)
                    .send(MapBuilder.createEvent(category, action, label, null).build());
        }
    }

    static boolean isAnyEnabled() {
        return analyticsEnabled || trackerEnabled || otherTrackingEnabled;
    }

    static void onAdClicked() {
        logEvent(ADMOB, CLICKED);
    }

    /**
     * Sets the opt-out to the inverse of the preference, and a missing preference counts as
     * enabled. For example, enable_analytics false gives opt-out true, and no stored value gives
     * opt-out false.
     */
    static void toggleOptOut(final Context context) {
        if (isAnyEnabled()) {
            // opt out when analytics is disabled in prefs
            boolean enabledInPrefs = isAnalyticsEnabledPref(context);
            GoogleAnalytics.getInstance(context)
                    .setAppOptOut(!enabledInPrefs);
        }
    }

    /**
     * Sends one event to every backend whose gate is open: EasyTracker with a null label, then the
     * wrapper through trackEvent.
     */
    private static void logEvent(@SuppressWarnings("SameParameterValue") final String category,
                                 final String action) {
        trackEventFull(category, action, null);
        trackEvent(category, action);
        if (otherTrackingEnabled) {
            Singleton other = Singleton.Holder.instance;
        }
    }

    static void onAdReceived() {
        logEvent(ADMOB, RECEIVED);
    }

    /**
     * first is read before appContext is assigned below. Only a call that finds the wrapper
     * without a context mirrors the opt-out into the preferences and installs the exception
     * reporter; a later call sees the context and skips both.
     */
    static void init(final Context context) {
        appContext = context;

        if (trackerEnabled) {
            GoogleTrackerWrapper wrapper = GoogleTrackerWrapper.getInstance();
            boolean first = wrapper.appContext == null;
            // The wrapper is set up only while its static active flag is true; otherwise tracker
            // stays null and the first-run block below does nothing.
            if (context != null && GoogleTrackerWrapper.isActive()) {
                wrapper.appContext = context.getApplicationContext();
                wrapper.googleAnalytics = GoogleAnalytics.getInstance(context);
                wrapper.tracker = wrapper.googleAnalytics.getTracker("", "");
                // anonymize IP and set the app version
                wrapper.tracker.set("&aip", "1");
                wrapper.tracker.set("&av", "5.3.0");
            }
            if (first) {
                if (wrapper.tracker != null) {
                    // mirror the app opt-out state into the prefs
                    boolean appDisabled = GoogleAnalytics
                            .getInstance(wrapper.appContext).getAppOptOut();
                    Context prefsContext = wrapper.appContext;
                    // The preference is the inverse of the opt-out, so an opted-out app stores
                    // enable_analytics = false.
                    boolean inPrefs = !appDisabled;
                    if (prefsContext != null) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsContext);
                        if (preferences != null) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("enable_analytics", inPrefs);
                            // commit writes synchronously here, unlike the apply in
                            // disableAnalyticsPref.
                            editor.commit();
                        }
                    }
                    // Queued hits are dispatched every 300 seconds unless a caller forces
                    // dispatchLocalHits.
                    GAServiceManager.getInstance().setLocalDispatchPeriod(300);
                    // report uncaught exceptions through the tracker
                    Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(wrapper.tracker,
                            GAServiceManager.getInstance(),
                            Thread.getDefaultUncaughtExceptionHandler(), wrapper.appContext));
                }
            }
        }

        if (otherTrackingEnabled) {
            Singleton other = Singleton.Holder.instance;
        }
    }

    static void onAdFailed() {
        logEvent(ADMOB, FAILED);
    }

    /**
     * Only records the preference, asynchronously through apply; the opt-out itself changes when
     * toggleOptOut later reads the value.
     */
    static void disableAnalyticsPref(final Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("enable_analytics", false);
                editor.apply();
            }
        }
    }

    /**
     * whether analytics is enabled in the default prefs (enabled unless set otherwise);
     * false when no prefs are available
     */
    static boolean isAnalyticsEnabledPref(final Context context) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                return preferences.getBoolean("enable_analytics", true);
            }
        }
        return false;
    }
}
