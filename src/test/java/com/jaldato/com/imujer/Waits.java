/*
 * until alternates short runs of the main looper with real sleeps, so that both posted callbacks
 * and background threads move forward. collect walks a view tree depth-first, and logged checks
 * Robolectric's captured log for a line that starts with a prefix.
 */
package com.jaldato.com.imujer;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the portal's answers, and finding views. */
public class Waits {

    /**
     * At most 500 rounds, each advancing the looper clock by 10ms and sleeping 10ms of real time,
     * so it fails after about five seconds; the condition is checked after the idle, so an
     * always-true condition idles exactly once.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep lets other threads, such as the server and the loaders, make
                // progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * The root itself is checked before its children, so matches come in pre-order.
     */
    public static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Matches the first line under the tag whose message starts with the prefix; an empty prefix
     * matches any line.
     */
    public static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
