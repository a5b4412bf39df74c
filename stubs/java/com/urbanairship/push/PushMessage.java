/* Stand-in for the Urban Airship SDK's push message (push service, not served): a push's extras. */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Bundle getPushBundle() {
        return extras;
    }

    @Override
    public String toString() {
        return "PushMessage{alert=" + extras.getString("alert") + "}";
    }
}
