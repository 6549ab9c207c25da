package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.WLApplication;

public class CommonUtils {

    /**
     * Shown with the application context, so it needs no screen; call it on the UI thread.
     */
    public static void showToast(String message) {
        Toast.makeText(WLApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        return Network.isConnectionEnabled(context);
    }
}
