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
public class l extends ak {

    /**
     * The time now, in milliseconds.
     */
    public interface Clock {
        long a();
    }

    private static l instance;

    /**
     * Activities started and not stopped.
     */
    public int a;
    /**
     * When the last activity stopped.
     */
    public long b;
    public final Clock c = System::currentTimeMillis;
    /**
     * The timer that waits for another activity to start, and its task.
     */
    public Timer d;
    public TimerTask e;
    /**
     * False once the wait ran out with no activity started: the next start begins a session.
     */
    private volatile boolean inForeground;

    private l(Context context) {
        super(u.a(context));
    }

    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l(context);
        }

        return instance;
    }

    /**
     * An activity started: sends its screen view, named by its class.
     */
    public void a(Activity activity) {
        a();
        a++;
        a("&cd", activity.getClass().getCanonicalName());

        Map<String, String> hit = z.b().a();

        if (!inForeground) {
            hit.put("&sc", "start");
            inForeground = true;
        }

        a(hit);
    }

    /**
     * Stops waiting for an activity to start.
     */
    public synchronized void a() {
        if (d != null) {
            d.cancel();
            d = null;
        }
    }

    /**
     * Runs when no activity started within the wait.
     */
    public final class a_2 extends TimerTask {

        public a_2(byte unused) {
        }

        @Override
        public void run() {
            inForeground = false;
            l.this.a();
        }
    }
}
