/*
 * Static pass-throughs to the shared UAirship instance. Activity start and stop go to its
 * analytics, a set of tags is applied to the device, and a flag switches user notifications on or
 * off.
 */
package com.jaldato.com.imujer.push;

import android.app.Activity;
import android.content.Context;

import com.urbanairship.UAirship;

import java.util.Set;

/** Hooks of the push service. */
public class PushHelper {

    public static void onActivityStart(Activity activity) {
        UAirship.shared().getAnalytics().activityStarted(activity);
    }

    public static void onActivityStop(Activity activity) {
        UAirship.shared().getAnalytics().activityStopped(activity);
    }

    public static void setCategoryTags(Context context, Set<String> tags) {
        UAirship.shared().setTags(tags);
    }

    public static void enableNotifications(boolean enabled) {
        UAirship.shared().setUserNotificationsEnabled(enabled);
    }
}
