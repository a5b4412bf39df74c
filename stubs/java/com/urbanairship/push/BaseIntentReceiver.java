/*
 * Stand-in for the Urban Airship SDK's push receiver base (push service, not served by any
 * registry). The stand-in delivers channel registrations, pushes and opened notifications as
 * broadcasts with the actions below; this receiver turns each into its callback.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANNEL_REGISTERED = "com.urbanairship.push.CHANNEL_REGISTERED";
    public static final String ACTION_CHANNEL_FAILED = "com.urbanairship.push.CHANNEL_FAILED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_BUTTON_OPENED = "com.urbanairship.push.BUTTON_OPENED";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** The push's extras, as a Bundle. */
    public static final String EXTRA_PUSH = "push";
    /** Present when the push was shown as a notification (received in the foreground). */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_BUTTON_ID = "button_id";
    public static final String EXTRA_FOREGROUND = "foreground";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushMessage message = new PushMessage(intent.getBundleExtra(EXTRA_PUSH));
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (ACTION_CHANNEL_REGISTERED.equals(action)) {
            onChannelRegistrationSucceeded(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_CHANNEL_FAILED.equals(action)) {
            onChannelRegistrationFailed(context);
        } else if (ACTION_PUSH_RECEIVED.equals(action)) {
            if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                onPushReceived(context, message, notificationId);
            } else {
                onBackgroundPushReceived(context, message);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, message, notificationId);
        } else if (ACTION_BUTTON_OPENED.equals(action)) {
            onNotificationActionOpened(context, message, notificationId, intent.getStringExtra(EXTRA_BUTTON_ID),
                    intent.getBooleanExtra(EXTRA_FOREGROUND, false));
        }
    }

    /** Channel registration succeeded. */
    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    /** Channel registration failed. */
    protected abstract void onChannelRegistrationFailed(Context context);

    /** A push was received and shown as a notification. */
    protected abstract void onPushReceived(Context context, PushMessage pushMessage, int notificationId);

    /** A push was received in the background. */
    protected abstract void onBackgroundPushReceived(Context context, PushMessage pushMessage);

    /** A notification was opened; true when handled. */
    protected abstract boolean onNotificationOpened(Context context, PushMessage pushMessage, int notificationId);

    /** A notification's button was opened; true when handled. */
    protected abstract boolean onNotificationActionOpened(Context context, PushMessage pushMessage, int notificationId, String buttonId, boolean isForeground);
}
