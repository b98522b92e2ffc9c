/*
 * Stand-in for the analytics service's SDK, which is not served here: only the members that
 * AnalyticsTracker and GoogleTrackerWrapper call. Hits are kept in memory, never sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an uncaught exception to the tracker, then hands it on to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler wrapped;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler wrapped, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.wrapped = wrapped;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        // This stub describes the exception with throwable.toString() and ignores the context; the
        // SDK builds the description with its exception parser.
        hit.put("&exd", throwable.toString());
        hit.put("&exf", "1");
        tracker.send(hit);
        serviceManager.dispatchLocalHits();

        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
