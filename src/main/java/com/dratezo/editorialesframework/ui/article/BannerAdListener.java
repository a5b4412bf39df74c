/*
 * Logs each load and each failure of one banner, tagged with the size given at construction; the
 * size is used only in these log lines.
 */
package com.dratezo.editorialesframework.ui.article;

import android.util.Log;
import android.view.View;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

/** Listens to a banner of the given size and hides it when its request fails. */
public class BannerAdListener implements AdListener {
    private final int width;
    private final int height;

    public BannerAdListener(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onAdLoaded(AdView adView) {
        Log.d("BannerAdListener", "loaded " + width + "x" + height);
    }

    @Override
    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
        Log.d("BannerAdListener", "failed " + width + "x" + height + ": " + resultCode);
        // GONE, unlike INVISIBLE, takes the failed banner out of the layout, so its slot uses no
        // space on the page.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdExpanded(AdView adView) {
    }

    @Override
    public void onAdCollapsed(AdView adView) {
    }

    @Override
    public void onAdClicked(AdView adView) {
    }
}
