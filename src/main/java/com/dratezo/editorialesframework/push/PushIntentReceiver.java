/*
 * Logs push channel registration, received pushes and notification-button presses through the
 * Urban Airship receiver callbacks. The only callback that acts is the notification-open one: it
 * starts NavigationActivity in a new task and passes the push's "url" value as the intent data
 * when there is one.
 */
package com.dratezo.editorialesframework.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratezo.editorialesframework.ui.navigation.NavigationActivity;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class PushIntentReceiver extends BaseIntentReceiver {

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Logger.info("Channel registration succeded: " + channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Logger.info("Channel registration failed");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage pushMessage, int notificationId) {
        Logger.info("onPushReceived - id: " + notificationId + " - " + pushMessage.toString() + " - " + pushMessage.getPushBundle().toString());
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage pushMessage) {
        Logger.info("onBackgroundPushReceived" + pushMessage.toString() + " - " + pushMessage.getPushBundle().toString());
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage pushMessage, int notificationId) {

        Logger.info("onNotificationOpened - id: " + notificationId + " - " + pushMessage.toString() + " - " + pushMessage.getPushBundle().toString());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The application context is used rather than the context passed in. Starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is set on the next line.
        intent.setClass(UAirship.shared().getApplicationContext(), NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // With no "url" key, getString yields null and Uri.parse(null) throws. The catch then
            // lets the activity start with no data.
            String url = pushMessage.getPushBundle().getString("url");
            intent.setData(Uri.parse(url));
        } catch (NullPointerException ignored){
            // Throws excpetion if there is no url and that is OK ;)
        }

        UAirship.shared().getApplicationContext().startActivity(intent);
        // The boolean result tells the SDK whether this open was handled here. The action-button
        // callback below returns false instead.
        return true;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage pushMessage, int notificationId, String buttonId, boolean isForeground) {

        Logger.info("onNotificationActionOpened - id: " + notificationId + " - button: " + buttonId + " - is " + (isForeground ? "" : "not") + " foreground - " + pushMessage.toString() + " - " + pushMessage.getPushBundle().toString());
        return false;
    }
}
