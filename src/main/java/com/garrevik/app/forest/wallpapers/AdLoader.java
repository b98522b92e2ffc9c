/*
 * Builds a new BannerAdView on each call, wires its three callbacks to AnalyticsTracker, puts it
 * into the layout and only then starts its load. The two-argument form uses CONTENT as the
 * position.
 */
package com.garrevik.app.forest.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

import adservice.BannerAdView;

/**
 * Puts a banner into a screen's ad layout and reports what becomes of it to analytics.
 */
final class AdLoader {

    private AdLoader() {
    }

    static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdSettings.Position.CONTENT);
    }

    /**
     * Does nothing without a layout. The banner replaces whatever the layout held.
     */
    static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.Position position) {
        if (adLayout == null) {
            return;
        }

        // A new banner is made on every call, so a later call such as the delayed reload puts a
        // fresh view in place instead of reloading the old one.
        BannerAdView banner = new BannerAdView(activity);
        banner.setListener(new BannerAdView.Listener() {
            @Override
            public void onAdReceived() {
                AnalyticsTracker.onAdReceived();
            }

            @Override
            public void onAdFailed() {
                AnalyticsTracker.onAdFailed();
            }

            @Override
            public void onAdClicked() {
                AnalyticsTracker.onAdClicked();
            }
        });

        // Clearing first keeps the layout at a single child, however often ads are loaded into it.
        adLayout.removeAllViews();
        adLayout.addView(banner);
        banner.loadAd();
    }
}
