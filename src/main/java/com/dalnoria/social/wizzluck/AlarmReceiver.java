/*
 * Turns an alarm broadcast into one notification whose tap reopens MainActivity. The "pseudo"
 * extra chooses the message. When it is present, the text is the wish list message formatted with
 * that pseudo, and the launch intent is flagged with "wizzlist". When it is absent, the generic
 * come-back text is used.
 */
package com.dalnoria.social.wizzluck;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalnoria.social.wizzluck.activities.MainActivity;

/**
 * Receives the alarms MainActivity sets: the wish list reminder, which carries the user's
 * "pseudo", and the inactivity reminder, which carries nothing. Either one posts a notification
 * that opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Both kinds of alarm post under this one id, so a newer alarm replaces a notification from
     * this receiver that is still showing instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String pseudo = intent.getStringExtra("pseudo");
        String message;

        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands it the intent, rather
        // than stacking a new copy on top of it.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (pseudo != null) {
            mainIntent.putExtra("wizzlist", true);
            message = context.getString(R.string.alarm_wishlist_message, pseudo);
        } else {
            message = context.getString(R.string.alarm_come_back_message);
        }
        // Request code 0 means both alarm kinds share one PendingIntent. FLAG_UPDATE_CURRENT
        // replaces its extras each time, so "wizzlist" is present only when the latest alarm was
        // the wish list one.
        PendingIntent pi = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pi);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
