// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the app signs in through a
// plain stand-in of the SDK rather than Facebook; see login/LoginManager.java). The stand-in keeps
// its session in memory for the process, so there is nothing to load at start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}
