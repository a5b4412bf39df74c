/*
 * Robolectric tests that send Urban Airship receiver broadcasts to the app and check the log lines
 * and activities that result. deliver sends a broadcast to the app's own package and then waits,
 * and push builds the push bundle extra from key-value pairs. Opened notifications are followed
 * one step further: the NavigationActivity they start is built with that intent to see whether it
 * forwards to ArticlePageActivity.
 */
package com.dratezo.editorialesframework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dratezo.editorialesframework.ui.article.ArticlePageActivity;
import com.dratezo.editorialesframework.ui.navigation.NavigationActivity;
import com.jaldato.com.imujer.Waits;
import com.urbanairship.push.BaseIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushIntentReceiverTest {
    static final String URL = "http://www.portal.example/misc/mobile/moda/vestidos-de-verano";
    final Application app = RuntimeEnvironment.getApplication();

    void deliver(String action, Intent extras) {
        // setPackage limits delivery to receivers inside this app.
        app.sendBroadcast(extras.setAction(action).setPackage(app.getPackageName()));
        Waits.until(() -> true);
    }

    /**
     * Arguments are read as key then value, so push("alert", "Hola", "url", URL) puts two strings
     * in the bundle; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Intent push(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new Intent().putExtra(BaseIntentReceiver.EXTRA_PUSH, bundle);
    }

    @Test
    public void channelRegistrationIsLogged() {
        // A successful registration logs its channel id; the failure broadcast needs no extras.
        deliver(BaseIntentReceiver.ACTION_CHANNEL_REGISTERED, new Intent().putExtra(BaseIntentReceiver.EXTRA_CHANNEL_ID, "channel-42"));
        deliver(BaseIntentReceiver.ACTION_CHANNEL_FAILED, new Intent());
        assertTrue(Waits.logged("UALib", "Channel registration succeded: channel-42"));
        assertTrue(Waits.logged("UALib", "Channel registration failed"));
    }

    @Test
    public void receivedPushesAreLoggedWithTheirExtras() {
        // The first push carries a notification id and is logged as onPushReceived with that id.
        // The second has no id and is expected under the background-push message.
        deliver(BaseIntentReceiver.ACTION_PUSH_RECEIVED, push("alert", "Hola").putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 7));
        deliver(BaseIntentReceiver.ACTION_PUSH_RECEIVED, push("alert", "Adios"));
        assertTrue(Waits.logged("UALib", "onPushReceived - id: 7 - PushMessage{alert=Hola} - Bundle[{alert=Hola}]"));
        assertTrue(Waits.logged("UALib", "onBackgroundPushReceivedPushMessage{alert=Adios} - Bundle[{alert=Adios}]"));
    }

    @Test
    public void openedNotificationWithAUrlOpensTheArticle() {
        // Opening the notification starts NavigationActivity with FLAG_ACTIVITY_NEW_TASK, which a
        // start from outside an activity context requires.
        deliver(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED, push("alert", "Hola", "url", URL).putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 7));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building NavigationActivity with the started intent makes it open ArticlePageActivity
        // with the URL from the push.
        Robolectric.buildActivity(NavigationActivity.class, started).setup();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticlePageActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(URL, article.getStringExtra("url"));
    }

    @Test
    public void openedNotificationWithoutAUrlOpensTheNavigationScreen() {
        deliver(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED, push("alert", "Hola"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Without a url extra the started intent has no data, and the screen it opens starts
        // nothing further.
        assertNull(started.getData());
        Robolectric.buildActivity(NavigationActivity.class, started).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openedButtonIsLoggedAndLeftUnhandled() {
        // A button open is only logged with the notification id, the button id and the foreground
        // state; no activity is started.
        deliver(BaseIntentReceiver.ACTION_BUTTON_OPENED, push("alert", "Hola").putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(BaseIntentReceiver.EXTRA_BUTTON_ID, "yes").putExtra(BaseIntentReceiver.EXTRA_FOREGROUND, true));
        assertTrue(Waits.logged("UALib", "onNotificationActionOpened - id: 7 - button: yes - is  foreground"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
