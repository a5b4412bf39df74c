/* Stand-in for the Urban Airship SDK's logger (push service, not served by any registry). */
package com.urbanairship;

import android.util.Log;

public class Logger {
    public static final String TAG = "UALib";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
