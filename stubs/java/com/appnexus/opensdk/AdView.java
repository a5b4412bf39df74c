/*
 * Stand-in for the AppNexus ad SDK's ad view (ad service, not served by any registry). No ad
 * server is reached: a request with a placement id fills with a plain blank ad, one without
 * fails. Each added keyword value joins the values already under its key. An auto-refresh
 * interval schedules the next request after that many milliseconds.
 */
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AdView extends FrameLayout {
    private String placementId;
    private AdListener adListener;
    private int autoRefreshInterval;
    private final Map<String, List<String>> customKeywords = new LinkedHashMap<>();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    public void addCustomKeywords(String key, String value) {
        if (!customKeywords.containsKey(key)) {
            customKeywords.put(key, new ArrayList<String>());
        }
        customKeywords.get(key).add(value);
    }

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    public Map<String, List<String>> getCustomKeywords() {
        return customKeywords;
    }

    public void setAutoRefreshInterval(int milliseconds) {
        autoRefreshInterval = milliseconds;
        removeCallbacks(refresh);
        if (milliseconds > 0) {
            postDelayed(refresh, milliseconds);
        }
    }

    public boolean loadAd() {
        removeCallbacks(refresh);
        boolean valid = placementId != null && !placementId.isEmpty();
        if (valid) {
            setBackgroundColor(Color.LTGRAY);
        }
        if (adListener != null) {
            if (valid) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onAdRequestFailed(this, ResultCode.INVALID_REQUEST);
            }
        }
        if (autoRefreshInterval > 0) {
            postDelayed(refresh, autoRefreshInterval);
        }
        return valid;
    }
}
