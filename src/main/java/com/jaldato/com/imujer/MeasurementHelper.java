package com.jaldato.com.imujer;

import android.content.Context;
import android.util.Log;

/**
 * Audience measurement: keeps whether the app is in the foreground and whether a page is being
 * read (UX active), and logs each change. No measurement server can be reached.
 */
public class MeasurementHelper {
    public static final String TAG = "MeasurementHelper";
    private static boolean foreground;
    private static boolean uxActive;

    public static void toForeground(Context context) {
        if (!foreground) {
            foreground = true;
            Log.i(TAG, "foreground");
        }
    }

    public static void toBackground(Context context) {
        if (foreground) {
            foreground = false;
            Log.i(TAG, "background");
        }
    }

    public static void startUx() {
        if (!uxActive) {
            uxActive = true;
            Log.i(TAG, "ux start");
        }
    }

    public static void stopUx() {
        if (uxActive) {
            uxActive = false;
            Log.i(TAG, "ux stop");
        }
    }
}
