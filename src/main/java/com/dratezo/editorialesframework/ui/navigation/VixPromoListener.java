package com.dratezo.editorialesframework.ui.navigation;

/** A screen that can show the promo overlay. */
public interface VixPromoListener {
    void showVixPromo();

    void hidePromoCloseButton();
}
