/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's tracker that follows its activities: a screen view for each start. AnalyticsTracker
 * handles the stops on the fields below.
 */
public class EasyTracker extends Tracker {

    /**
     * The time now, in milliseconds.
     */
    public interface Clock {
        long currentTimeMillis();
    }

    private static EasyTracker instance;

    /**
     * Activities started and not stopped.
     */
    public int activitiesActive;
    /**
     * When the last activity stopped.
     */
    public long lastOnStopTime;
    public final Clock clock = System::currentTimeMillis;
    /**
     * The timer that waits for another activity to start, and its task.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * False once the wait ran out with no activity started: the next start begins a session.
     */
    private volatile boolean inForeground;

    private EasyTracker(Context context) {
        // Unlike the SDK's EasyTracker, this stub loads no settings from the app's analytics.xml
        // resources, so no tracking ID, auto activity tracking or session timeout is applied.
        super(GoogleAnalytics.getInstance(context));
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context);
        }

        return instance;
    }

    /**
     * An activity started: sends its screen view, named by its class.
     */
    public void activityStart(Activity activity) {
        clearExistingTimer();
        activitiesActive++;
        set("&cd", activity.getClass().getCanonicalName());

        Map<String, String> hit = MapBuilder.createAppView().build();

        if (!inForeground) {
            hit.put("&sc", "start");
            inForeground = true;
        }

        send(hit);
    }

    /**
     * Stops waiting for an activity to start.
     */
    public synchronized void clearExistingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs when no activity started within the wait.
     */
    public final class NotRunningTimerTask extends TimerTask {

        @Override
        public void run() {
            inForeground = false;
            clearExistingTimer();
        }
    }
}
