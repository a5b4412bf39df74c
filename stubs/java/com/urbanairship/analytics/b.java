/* Stand-in for the Urban Airship SDK's analytics (push service, not served): counts started activities. */
package com.urbanairship.analytics;

import android.app.Activity;

import com.urbanairship.UAirship;
import com.urbanairship.k;

public class b {
    private int startedActivities;

    public static void a(Activity activity) {
        UAirship.shared().getAnalytics().activityStarted(activity);
    }

    public static void b(Activity activity) {
        UAirship.shared().getAnalytics().activityStopped(activity);
    }

    public void activityStarted(Activity activity) {
        startedActivities++;
        k.c("Activity started: " + activity.getClass().getName() + " (" + startedActivities + " in foreground)");
    }

    public void activityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        k.c("Activity stopped: " + activity.getClass().getName() + " (" + startedActivities + " in foreground)");
    }
}
