package com.dratezo.requests;

import android.content.res.Resources;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.editorialesframework.ui.navigation.VixPromoCallback;

/**
 * Reads the promo settings in the resources, reports the priority to the provider and the result
 * to the listener.
 */
public class PromoLoader {
    public VixPromoCallback listener;

    public void load(boolean inArticle) {
        Resources resources = EditorialApplication.getContext().getResources();
        boolean shown = resources.getBoolean(inArticle ? R.bool.promo_in_articles : R.bool.promo_in_navigation);
        boolean closable = resources.getBoolean(R.bool.promo_closable);
        listener.onPromoLoaded(shown, closable);
        AppGlobals.promoProvider.reportPriority(resources.getInteger(R.integer.promo_priority));
    }
}
