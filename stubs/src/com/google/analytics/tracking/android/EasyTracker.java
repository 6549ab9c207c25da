// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker (the v3
// SDK was a download, not a registry package): one Tracker per process; activityStart/Stop would
// send screen hits to a service that does not exist here, so they only let the calls run.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
