/* Stand-in for the Urban Airship SDK's analytics (push service, not served): counts started activities. */
package com.urbanairship.analytics;

import android.app.Activity;

import com.urbanairship.Logger;

public class Analytics {
    private int startedActivities;

    public void activityStarted(Activity activity) {
        startedActivities++;
        Logger.info("Activity started: " + activity.getClass().getName() + " (" + startedActivities + " in foreground)");
    }

    public void activityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        Logger.info("Activity stopped: " + activity.getClass().getName() + " (" + startedActivities + " in foreground)");
    }
}
