/* Stand-in for an obfuscated tracking library that nothing names (not served): logs the calls. */
package com.c.a;

import android.content.Context;
import android.util.Log;

public class b {
    public static final String TAG = "ComCAB";
    private static final b instance = new b();

    public static void a(String url, Context context) {
        Log.i(TAG, "start " + url + " " + context.getClass().getName());
    }

    public static b f() {
        return instance;
    }

    public void a() {
        Log.i(TAG, "finish");
    }
}
