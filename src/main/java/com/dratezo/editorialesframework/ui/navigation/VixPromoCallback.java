/*
 * Does nothing when the promo is not shown; otherwise it first hides the close button if the promo
 * cannot be closed, then shows the promo.
 */
package com.dratezo.editorialesframework.ui.navigation;

/** Tells its listener what a promo load found. */
public class VixPromoCallback {
    private final VixPromoListener listener;

    public VixPromoCallback(VixPromoListener listener) {
        this.listener = listener;
    }

    public void onPromoLoaded(boolean shown, boolean closable) {
        if (shown) {
            if (!closable) {
                listener.hidePromoCloseButton();
            }
            listener.showVixPromo();
        }
    }
}
