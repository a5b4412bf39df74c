package com.dratezo.editorialesframework.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratezo.editorialesframework.ui.navigation.NavigationActivity;
import com.urbanairship.k;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.a_2;
import com.urbanairship.q;

public class PushIntentReceiver extends a_2 {

    @Override
    protected void a(Context context, String channelId) {
        k.c("Channel registration succeded: " + channelId);
    }

    @Override
    protected void a(Context context) {
        k.c("Channel registration failed");
    }

    @Override
    protected void a(Context context, PushMessage pushMessage, int notificationId) {
        k.c("onPushReceived - id: " + notificationId + " - " + pushMessage.toString() + " - " + pushMessage.g().toString());
    }

    @Override
    protected void a(Context context, PushMessage pushMessage) {
        k.c("onBackgroundPushReceived" + pushMessage.toString() + " - " + pushMessage.g().toString());
    }

    @Override
    protected boolean b(Context context, PushMessage pushMessage, int notificationId) {

        k.c("onNotificationOpened - id: " + notificationId + " - " + pushMessage.toString() + " - " + pushMessage.g().toString());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        q.a();
        intent.setClass(q.h(), NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            String url = pushMessage.g().getString("url");
            intent.setData(Uri.parse(url));
        } catch (NullPointerException ignored){
            // Throws excpetion if there is no url and that is OK ;)
        }

        q.h().startActivity(intent);
        return true;
    }

    @Override
    protected boolean a(Context context, PushMessage pushMessage, int notificationId, String buttonId, boolean isForeground) {

        k.c("onNotificationActionOpened - id: " + notificationId + " - button: " + buttonId + " - is " + (isForeground ? "" : "not") + " foreground - " + pushMessage.toString() + " - " + pushMessage.g().toString());
        return false;
    }
}
