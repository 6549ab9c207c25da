/*
 * Maintains a "date_last_launch" timestamp in the ClearCache preferences: the first call stamps
 * the current time, and later calls move the stamp to now once 14 days have passed while the user
 * is connected.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnoria.social.wizzluck.data.Me;

public class ClearCache {
    private static final int DAYS_UNTIL_CLEAR = 14;

    public static void clearCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ClearCache", Context.MODE_PRIVATE);
        Me me = Me.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        Long dateLastLaunch = prefs.getLong("date_last_launch", 0);
        if (dateLastLaunch == 0) {
            dateLastLaunch = System.currentTimeMillis();
            editor.putLong("date_last_launch", dateLastLaunch);
        }
        // 86,400,000 still fits in an int, and DAY is a long, so DAY * DAYS_UNTIL_CLEAR cannot overflow.
        long DAY = 1000 * 60 * 60 * 24;
        // Example: a stamp taken on day 0 is renewed by the first call on or after day 14 in which
        // getConnected() is true.
        if (me.getConnected() && System.currentTimeMillis() >= dateLastLaunch + (DAY * DAYS_UNTIL_CLEAR)) {
            editor.putLong("date_last_launch", System.currentTimeMillis());
        }
        editor.commit();
    }

}
