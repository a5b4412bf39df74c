package com.dratezo;

import com.dratezo.editorialesframework.providers.PromoProvider;

/**
 * App-wide values shared by both versions of the app.
 */
public class AppGlobals {
    public static Tracker tracker;
    public static Tracker analytics;
    public static PromoProvider promoProvider;
    /** Label of the source of deferred app links. */
    public static String deepLinkSource;
    /** Colour of the section in view, "#RRGGBB"; articles opened from there take it. */
    public static String defaultHexColor;
}
