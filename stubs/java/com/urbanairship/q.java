/* Stand-in for the Urban Airship SDK's shared-instance holder (push service, not served). */
package com.urbanairship;

import android.content.Context;

public class q {
    public static UAirship a() {
        return UAirship.shared();
    }

    public static Context h() {
        return UAirship.shared().getApplicationContext();
    }
}
