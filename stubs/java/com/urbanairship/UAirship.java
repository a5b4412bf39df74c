/*
 * Stand-in for the Urban Airship SDK (push service, not served by any registry): it keeps the
 * application context, the push tags and the user-notification switch, and hands out the
 * analytics that activities report their starts and stops to. No push server is reached.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;

import java.util.Set;
import java.util.TreeSet;

public class UAirship {
    private static final UAirship shared = new UAirship();

    private Context context;
    private final Analytics analytics = new Analytics();
    private final Set<String> tags = new TreeSet<>();
    private boolean userNotificationsEnabled;

    public static void takeOff(Application application) {
        shared.context = application.getApplicationContext();
        Logger.info("Airship taking off");
    }

    public static UAirship shared() {
        return shared;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setTags(Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        Logger.info("Tags set: " + tags);
    }

    public Set<String> getTags() {
        return new TreeSet<>(tags);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
        Logger.info("User notifications enabled: " + enabled);
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }
}
