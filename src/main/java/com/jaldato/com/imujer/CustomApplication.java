/*
 * Inherits all setup from EditorialApplication.onCreate; getAnalyticHelper returns the shared
 * tracker, which is null until onCreate runs.
 */
package com.jaldato.com.imujer;

import com.dratezo.AppGlobals;
import com.dratezo.Tracker;
import com.dratezo.editorialesframework.EditorialApplication;

/** The app's one Application. */
public class CustomApplication extends EditorialApplication {

    public Tracker getAnalyticHelper() {
        return AppGlobals.tracker;
    }
}
