package com.dalnoria.social.wizzluck.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks: true when the active network is connected. Callers show their own
 * "no network" message.
 */
public class Network {

    public static boolean isConnectionEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return activity != null && isConnectionEnabled(activity);
    }
}
