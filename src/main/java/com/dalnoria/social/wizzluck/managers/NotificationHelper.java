package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.google.inject.Inject;

/**
 * Shows short messages to the user.
 */
public class NotificationHelper {
    private Context context;

    @Inject
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * A short toast in the middle of the screen.
     */
    public void showToastCenter(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
