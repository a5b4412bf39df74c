/*
 * Builds the app-wide state in onCreate, which runs before any activity: one Tracker under two
 * globals, the promo provider, the deep link label, the home colour, the navigator, the error
 * component and the push service. The static getters return what onCreate stored, so before it
 * runs they give null or throw. saveState and restoreState carry only the section colour through a
 * Bundle.
 */
package com.dratezo.editorialesframework;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dratezo.AppGlobals;
import com.dratezo.Tracker;
import com.dratezo.editorialesframework.providers.PromoProvider;
import com.dratezo.editorialesframework.ui.navigation.AppFragmentHolder;
import com.urbanairship.UAirship;

/**
 * The app's Application: sets up the app-wide globals, the navigator and the push service, and
 * keeps the app-wide state across activity recreation.
 */
public class EditorialApplication extends Application {
    private static final String STATE_HEX_COLOR = "defaultHexColor";
    private static EditorialApplication instance;
    private static AppFragmentHolder navigator;
    private static Component component;

    /** Reports errors of the app. */
    public static class Component {
        public void reportError() {
            AppGlobals.tracker.trackError("article page error");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Tracker tracker = new Tracker();
        AppGlobals.tracker = tracker;
        AppGlobals.analytics = tracker;
        AppGlobals.promoProvider = new PromoProvider(this);
        AppGlobals.deepLinkSource = "applink";
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits,
        // so a colour 0xFF00A0E0 becomes "#00A0E0".
        AppGlobals.defaultHexColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.home_color));
        navigator = new AppFragmentHolder();
        component = new Component();
        UAirship.takeOff(this);
    }

    public static EditorialApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public static AppFragmentHolder getNavigator() {
        return navigator;
    }

    public static Component getComponent() {
        return component;
    }

    public void saveState(Bundle outState) {
        outState.putString(STATE_HEX_COLOR, AppGlobals.defaultHexColor);
    }

    public void restoreState(Bundle savedInstanceState) {
        String hexColor = savedInstanceState.getString(STATE_HEX_COLOR);
        // A bundle without the key keeps the colour already set.
        if (hexColor != null) {
            AppGlobals.defaultHexColor = hexColor;
        }
    }
}
