/*
 * Decides on each app launch whether to show a rate-the-app dialog, keeping a launch counter and
 * three flags (rated, later, no thanks) in the AppRater preferences file. app_launched counts
 * launches and picks when to prompt, and the buttons of the dialog built by showRateDialog rewrite
 * the same flags and counter to steer later launches. showRateDialog relies on app_launched having
 * run, because its buttons read the credits manager and preferences that app_launched stores in
 * static fields. resetAppRater clears every flag and the counter so the cycle starts over.
 */
package com.dalnoria.social.wizzluck.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.managers.CreditsManager;

public class AppRater {
    private static final String APP_TITLE = "WizzLuck";// App Name
    private static final String APP_PNAME = "com.dalnoria.social.wizzluck";// Package Name

    private static final int DAYS_UNTIL_PROMPT = 0;
    /**
     * The first prompt comes on the third counted launch, but only while neither Later nor No
     * thanks has been chosen.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * After the first No thanks the counter restarts at 0, so with No thanks set the dialog
     * returns on the 5th, 10th and 15th counted launch after it.
     */
    private static final int LAUNCHES_FOR_FIRST_TIME = 5;
    private static final int LAUNCHES_FOR_SECOND_TIME = 10;
    private static final int LAUNCHES_FOR_THIRD_TIME = 15;

    /**
     * Static so that the dialog's click listeners, which outlive this call, can reach the manager
     * and preferences set here.
     */
    private static CreditsManager creditsManager;
    private static SharedPreferences prefs;

    public static void app_launched(Context mContext, CreditsManager creditsManagerParam) {
        prefs = mContext.getSharedPreferences(Constants.APPRATER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        creditsManager = creditsManagerParam;
        // Once rated, launches are no longer counted and no dialog is shown.
        if (prefs.getBoolean(Constants.RATED, false)) {
            return;
        }

        // With Later set, the dialog reappears on every launch until another button is chosen; the
        // counter reset is only pending in the editor and is written when a button commits that
        // editor.
        if (prefs.getBoolean(Constants.LATER, false)) {
            Log.v(Constants.APPRATER, "Constants.LATER");
            editor.putInt(Constants.LAUNCH_COUNT, 0); // Reset the launch counter
            showRateDialog(mContext, editor);
        } else {
            int launch_count = prefs.getInt(Constants.LAUNCH_COUNT, 0) + 1;
            editor.putInt(Constants.LAUNCH_COUNT, launch_count); // Increment the launch counter
            // Committed at once so the new count is kept even when no dialog follows.
            editor.commit();
            Log.v(Constants.APPRATER, launch_count + "");
            if (launch_count == LAUNCHES_UNTIL_PROMPT && !prefs.getBoolean(Constants.LATER, false) && !prefs.getBoolean(Constants.NO_THANKS, false)) {
                Log.v(Constants.APPRATER, launch_count + " LAUNCHES_UNTIL_PROMPT");
                showRateDialog(mContext, editor);
            } else {
                if (prefs.getBoolean(Constants.NO_THANKS, false)) {
                    switch (launch_count) {
                        case LAUNCHES_FOR_FIRST_TIME:
                            Log.v(Constants.APPRATER, launch_count + " LAUNCHES_FOR_FIRST_TIME");
                            showRateDialog(mContext, editor);
                            break;
                        case LAUNCHES_FOR_SECOND_TIME:
                            Log.v(Constants.APPRATER, launch_count + " LAUNCHES_FOR_SECOND_TIME");
                            showRateDialog(mContext, editor);
                            break;
                        case LAUNCHES_FOR_THIRD_TIME:
                            Log.v(Constants.APPRATER, launch_count + " LAUNCHES_FOR_THIRD_TIME");
                            showRateDialog(mContext, editor);
                            break;
                    }
                }
                // Past 15 launches RATED is stored whatever the other flags, so every later call
                // returns at the first check; for example, with No thanks set, launches 5, 10 and
                // 15 prompt and launch 16 ends the cycle.
                if (launch_count > LAUNCHES_FOR_THIRD_TIME) {
                    editor.putBoolean(Constants.RATED, true);
                    editor.commit();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button; with a null editor the
     * buttons still act but change no preferences.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dialog = builder.create();
        dialog.setTitle(mContext.getString(R.string.Rate) + " " + APP_TITLE);
        dialog.setCancelable(false);
        dialog.setMessage(mContext.getResources().getString(R.string.rate_app));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.Rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Credits are charged before the store page is opened, whether or not it
                        // opens.
                        creditsManager.chargeCreditsRate(Me.getInstance().getProfile().getUserAccountID(), null);
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                            // RATED is stored only when a network is connected; otherwise the
                            // launch counting keeps running.
                            if (CommonUtils.isNetworkConnected(mContext) && editor != null) {
                                editor.putBoolean(Constants.RATED, true);
                                editor.commit();
                            }
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
        );
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.Remind_me_later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean(Constants.LATER, true);
                            // Clearing NO_THANKS makes app_launched take its Later branch on the
                            // next launch.
                            editor.putBoolean(Constants.NO_THANKS, false);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                }
        );
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.No_thanks),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            // Only the first No thanks resets the counter; later ones keep it so
                            // the 10 and 15 thresholds can still be reached. This reads the static
                            // prefs set by app_launched or resetAppRater.
                            if (!prefs.getBoolean(Constants.NO_THANKS, false))
                                editor.putInt(Constants.LAUNCH_COUNT, 0);
                            editor.putBoolean(Constants.NO_THANKS, true);
                            editor.putBoolean(Constants.LATER, false);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
    }

    /**
     * Also reassigns the static prefs field that the No thanks button reads.
     */
    public static void resetAppRater(Context context) {
        prefs = context.getSharedPreferences(Constants.APPRATER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.NO_THANKS, false);
        editor.putBoolean(Constants.LATER, false);
        editor.putBoolean(Constants.RATED, false);
        editor.putInt(Constants.LAUNCH_COUNT, 0);
        editor.commit();
    }
}
