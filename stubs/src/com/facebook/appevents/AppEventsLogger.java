// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (see
// login/LoginManager.java for the sign-in stand-in): app activation events would go to Facebook's
// analytics, which is not here, so they are dropped.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
