/* Stand-in for the AppNexus ad SDK's banner (ad service, not served by any registry). */
package com.appnexus.opensdk;

import android.content.Context;
import android.util.AttributeSet;

public class BannerAdView extends AdView {

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The blank ad takes the size of its view, so the requested size is not kept. */
    public void setAdSize(int width, int height) {
    }
}
