/* Stand-in for the Facebook SDK's app-event logger (ad attribution; crashes under Robolectric): logs the call. */
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static final String TAG = "FacebookAppEvents";

    public static void a(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getName());
    }

    public static void b(Context context) {
        Log.i(TAG, "deactivateApp " + context.getClass().getName());
    }
}
