/*
 * Each public method of Tracker names one app event and passes the event name and its values to
 * log, which writes them as a single info line under the Tracker tag. EditorialApplication puts
 * one instance into both AppGlobals.tracker and AppGlobals.analytics, so both globals reach the
 * same object.
 */
package com.dratezo;

import android.util.Log;

/**
 * Serves every tracking call of the app. No analytics server can be reached, so each call logs
 * one line with its values.
 */
public class Tracker {
    public static final String TAG = "Tracker";

    /**
     * Joins the event and the values with single spaces, so log("share", u, "whatsapp") gives
     * "share u whatsapp"; a null value prints as null.
     */
    private void log(String event, Object... values) {
        StringBuilder line = new StringBuilder(event);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.i(TAG, line.toString());
    }

    public void trackChooseFeedsEvent(String from) {
        log("chooseFeeds", from);
    }

    public void trackComeFromDeepLink(String url) {
        log("deepLink", url);
    }

    public void trackPageViewAnalitycs(String url) {
        log("pageView", url);
    }

    public void trackShareEvent(String url, String target) {
        log("share", url, target);
    }

    public void trackBanner(String bannerType) {
        log("banner", bannerType);
    }

    public void trackDrawer(String state) {
        log("drawer", state);
    }

    public void trackPage(String url) {
        log("page", url);
    }

    public void trackPageNavigation(String url, int index) {
        log("pageNavigation", url, index);
    }

    public void trackArticleSource(String url, String source) {
        log("articleSource", url, source);
    }

    public void trackError(String error) {
        log("error", error);
    }
}
