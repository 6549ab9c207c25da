/*
 * Boots the app: on launch it shows a blocked layout once a fixed timestamp has passed, and
 * otherwise waits for permissions before restoring a saved session from the PROFILE_APP shared
 * preferences. A restored session, or one created by LoginActivity, is sent to the server through
 * login; a successful login fetches conversations, and MainActivity is opened only once both steps
 * are done. The Me and ChatXmppSmack singletons carry the session between this activity and the
 * rest of the program. onStop writes them back to preferences, and cleanSession erases the stored
 * credentials.
 */
package com.dalnoria.social.wizzluck.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.managers.DialogManager;
import com.dalnoria.social.wizzluck.managers.NotificationHelper;
import com.dalnoria.social.wizzluck.managers.PermissionsManager;
import com.dalnoria.social.wizzluck.managers.PrefsManager;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.Constants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request codes separate the two screens this activity starts; any other result, including
 * MainActivity returning, ends it in onActivityResult.
 */
public class InitActivity extends Activity {
    private static final String TAG = "InitActivity";
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
    private final static int LOGIN_INTENT = 1;
    private static final int MAIN_INTENT = 3;
    private static final String PROFILE_APP = "PROFILE_APP";

    private PermissionsManager permissionsManager;
    private NotificationHelper notificationManager;
    private Me me = Me.getInstance();
    private ChatXmppSmack mChatXmppSmack = ChatXmppSmack.getInstance();
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * Set to true whenever a stored session is restored. It makes login add the Nearby extra on
     * success and open MainActivity directly when the server gives no answer.
     */
    private Boolean off_line = false;
    /**
     * loadChat, openWizzList and usernameConversation are copied from the launching intent's
     * extras and passed on unchanged to MainActivity.
     */
    private Boolean loadChat = false;
    private Boolean openWizzList = false;
    private DialogManager dialogManager;
    private PrefsManager prefsManager;
    private String usernameConversation = null;
    private TextView tvMessageOfProgress;
    private boolean isMusicPlaying = false;
    /**
     * loggedIn and getConversation both gate loadMain; MainActivity starts only when both are
     * true. loggedIn is never reset to false here.
     */
    private boolean loggedIn = false;
    private boolean getConversation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compares wall-clock time with the constant, so changing the device clock moves this
        // cutoff. The blocked branch builds no managers and starts no flow.
        if (System.currentTimeMillis() > Constants.TIMESTAMP_LOCK_SCREEN) {
            setContentView(com.dalnoria.social.wizzluck.R.layout.activity_blocked);
        } else {
            setContentView(com.dalnoria.social.wizzluck.R.layout.activity_init);

            dialogManager = new DialogManager(this);
            prefsManager = new PrefsManager(this, new Gson());
            permissionsManager = new PermissionsManager(this);
            notificationManager = new NotificationHelper(this);
            tvMessageOfProgress = (TextView) findViewById(com.dalnoria.social.wizzluck.R.id.tv_message_of_progress);

            // If permissions are already granted, the flow continues at once; otherwise it
            // continues from onRequestPermissionsResult.
            if (permissionsManager.requestPermissions()) {
                processingNextState();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tvMessageOfProgress.setVisibility(View.VISIBLE);
        // Only a successful LoginActivity result continues the flow. Cancelling login, or
        // MainActivity finishing with MAIN_INTENT, closes this activity as well.
        if (requestCode == LOGIN_INTENT && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "subscription ok");
            // saved in shared prefs
            SharedPreferences mPrefs = getSharedPreferences(PROFILE_APP,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            // LINKED plus a non-null TOKEN is what processingNextState needs on the next launch to
            // skip the login screen.
            editor.putBoolean("LINKED", true);
            editor.putString("TOKEN", me.getToken());
            editor.putString("ACCESS_TOKEN", me.getAccessToken());
            editor.putString("USERNAME", me.getUsername());
            editor.putString("XMPPUSERNAME", me.getXmppusername());
            editor.putString("XMPPPASWORD", me.getXmppPassword());
            editor.commit();
            // login fetches the new session's conversations once it succeeds; a fetch left from a
            // failed restore does not count.
            getConversation = false;
            login();
        } else {
            InitActivity.this.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A null token means there is no session, for example after cleanSession, so nothing is
        // saved and the values cleanSession cleared stay cleared.
        if (me.getToken() != null) {
            Log.d(TAG, "SAVE INFORMATION");
            // saved in shared prefs
            SharedPreferences mPrefs = getSharedPreferences(PROFILE_APP,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("REG_ID", me.getReg_id());
            editor.putString("TOKEN", me.getToken());
            editor.putString("ACCESS_TOKEN", me.getAccessToken());
            editor.putString("USERNAME", me.getUsername());
            editor.putString("XMPPUSERNAME", me.getXmppusername());
            editor.putString("XMPPPASWORD", me.getXmppPassword());
            editor.putString("ME", me.getJson());
            editor.putBoolean("VIEW_BLOCKED", me.getViewBlocked());
            editor.putBoolean("PLAY_SOUND", me.getPlaySound());

            // Chat messages go into the same editor, so they are committed together with the
            // credentials in the single commit below.
            mChatXmppSmack.saveChatMessages(editor);
            editor.commit();
        }
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void logout() {
        cleanSession();
        finish();
    }

    private void cleanSession() {
        me.clearConversations();
        // Clearing the token in memory stops onStop from writing the session back after this
        // method erases it from preferences.
        me.setToken(null);

        SharedPreferences mPrefs = getSharedPreferences(PROFILE_APP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("LINKED", false);
        editor.putInt("check_picture_profile", 0);
        editor.putInt("check_profile", 0);
        editor.putInt("check_profile_list", 0);
        editor.putInt("check_radar", 0);
        editor.putInt("check_nearby", 0);
        editor.putString("TOKEN", null);
        editor.putString("ACCESS_TOKEN", null);
        editor.putString("USERNAME", null);
        editor.putString("XMPPUSERNAME", null);
        editor.putString("XMPPPASWORD", null);
        editor.commit();
    }

    /**
     * Called only from login's onPostExecute, after me.setToken has stored the new token that this
     * request sends.
     */
    private void getConversations(final Intent intentMain) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                Log.d("DEBUG_LOGIN", "get con token");
                return new RequestLoader(InitActivity.this,
                        Action.getConversations, me.getToken(), mParams)
                        .loadInBackground();
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                // This is set before the result is checked, so a failed or empty fetch still lets
                // loadMain open MainActivity with login's intent and its extras. Conversations are
                // only replaced when success is 1.
                getConversation = true;
                // if PARSE CONNTECTION ERROR
                if (data != null) {
                    final int success = data.optInt("success", 0);
                    if (success == 1) {
                        try {
                            me.setConversations(data.getJSONArray("result")
                                    .toString());
                            me.setNeedRefreshConversation(false);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                }
                loadMain(intentMain);
            }
        }.execute();
    }

    /**
     * Connects XMPP if needed and posts the login request on a background thread; onPostExecute
     * decides which screen follows.
     */
    private void login() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // connect runs before the HTTP request in the same background call, so a slow chat
                // connection also delays the login result.
                if (!mChatXmppSmack.getConnected())
                    mChatXmppSmack.connect(InitActivity.this);

                return new RequestLoader(InitActivity.this,
                        Action.loginAccount, me.getAccessToken(), mParams)
                        .loadInBackground();
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                Intent intentMain = new Intent(InitActivity.this,
                        MainActivity.class);

                // if PARSE CONNTECTION ERROR
                if (data != null) {
                    final int success = data.optInt("success", 0);
                    if (success == 1) {
                        loggedIn = true;
                        // Gender comes from the PrefsManager user, not from the server response.
                        // Anything other than exactly "male", including a null gender, shows the
                        // blocking dialog and returns before the token is stored or conversations
                        // are fetched.
                        if (!"male".equals(prefsManager.getUser().getGender())) {
                            showDialogAppNotForWoman();
                            return;
                        }
                        final String token = data.optString("token", null);

                        prefsManager.setAccessToken(token);


                        me.setToken(token);
                        me.setUsername(data.optString("pseudo", null));
                        me.setXmppusername(data.optString("xmppUsername", null));
                        me.setXmppPassword(data.optString("xmppPassword", null));

                        intentMain.putExtra("MessageContent", loadChat);
                        intentMain.putExtra("username", usernameConversation);
                        intentMain.putExtra("wizzlist", openWizzList);
                        if (usernameConversation != null)
                            Log.d(TAG, usernameConversation);
                        else
                            Log.d(TAG, "null");
                        // The Nearby extra is added only for sessions restored from preferences,
                        // not for ones just created by LoginActivity.
                        if (off_line)
                            intentMain.putExtra("Nearby", true);

                    } else {
                        // A response without success 1 sends the user back to LoginActivity.
                        // Execution still reaches loadMain and getConversations below.
                        Intent subscribeIntent = new Intent(InitActivity.this,
                                LoginActivity.class);
                        startActivityForResult(subscribeIntent, LOGIN_INTENT);
                    }
                } else {
                    // A null result means no usable response. A restored session still opens
                    // MainActivity directly with the same extras, without a login or fetch. A
                    // fresh login with no response does nothing further here.
                    if (off_line) {
                        intentMain.putExtra("MessageContent", loadChat);
                        intentMain.putExtra("wizzlist", openWizzList);
                        intentMain.putExtra("username", usernameConversation);
                        if (usernameConversation != null)
                            Log.d(TAG, usernameConversation);
                        else
                            Log.d(TAG, "null - userNameCOnversation");
                        notificationManager
                                .showToastCenter(getResources().getString(com.dalnoria.social.wizzluck.R.string.server_unavailable));

                        startActivityForResult(intentMain, MAIN_INTENT);
                    }
                }

                // Trace for a first launch: loggedIn is true but getConversation is still false,
                // so this call starts nothing. The fetch below sets getConversation to true and
                // calls loadMain again, which starts MainActivity once.
                loadMain(intentMain);

                getConversations(intentMain);
            }
        }.execute();
    }

    /**
     * The dialog is created with a false flag and its only handler is logout. Dismissing it
     * therefore logs out and finishes the activity.
     */
    private void showDialogAppNotForWoman() {
        Dialog dialog = dialogManager
                .createInfoDialog(null, getString(com.dalnoria.social.wizzluck.R.string.error_message_app_not_for_you), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logout();
                    }
                }, null, false);
        dialog.show();
    }

    private void loadMain(Intent intentMain) {
        // isMusicPlaying is never set to true in this class, so the broadcast is not sent here.
        if (isMusicPlaying) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            sendBroadcast(i);
        }
        if (loggedIn && getConversation)
            startActivityForResult(intentMain, MAIN_INTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A false return from the manager is treated as a refused permission: a toast is shown and
        // the activity closes without restoring any session.
        if (!permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            notificationManager.showToastCenter(getString(com.dalnoria.social.wizzluck.R.string.please_reload_app_and_granted_permissions));
            finish();
        } else {
            processingNextState();
        }
    }

    private void processingNextState() {
        SharedPreferences mPrefs = getSharedPreferences(PROFILE_APP, Context.MODE_PRIVATE);
        // The stored registration id is loaded first, so Me has a value right away. The background
        // GCM registration may replace it later and does not block the steps below.
        me.setReg_id(mPrefs.getString("REG_ID", null));

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplication());
                    // An IOException from register is logged and Me keeps its earlier value. The
                    // returned id is not used by any callback.
                    me.setReg_id(gcm.register(PROJECT_ID));
                    if (me.getReg_id() != null)
                        Log.d("REG_ID ASYNC", me.getReg_id());
                } catch (IOException ex) {
                    Log.d("IOException", ex.toString());
                }
                return me.getReg_id();
            }
        };

        // Get register ID
        try {
            // Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, the
            // thread-pool executor stops this task from queuing behind the login task on the
            // serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                task.execute((Void[]) null);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Get unique phone id
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called without a null check on the TelephonyManager, so this relies on a
        // telephony service being returned and on the permissions granted earlier.
        me.setDevice_id(tManager.getDeviceId());
        me.setDevice_name(android.os.Build.MODEL);

        //CHECK MESSAGE
        if (getIntent().getExtras() != null) {
            // Extras are read only when the activity was started with some. A plain launch keeps
            // the defaults false, null and false.
            loadChat = getIntent().getExtras().getBoolean("MessageContent",
                    false);
            usernameConversation = getIntent().getExtras()
                    .getString("username", null);
            openWizzList = getIntent().getExtras()
                    .getBoolean("wizzlist", false);
        }

        // The preferences are handed to the chat singleton before the session is restored.
        mChatXmppSmack.setPreferences(mPrefs);
        final Boolean linked = mPrefs.getBoolean("LINKED", false);

        // Both conditions are needed: LINKED alone is not enough if TOKEN was cleared.
        if (linked && (mPrefs.getString("TOKEN", null) != null)) {
            Log.d(TAG, "PROFILE LINKED GET DATA");
            me.setToken(mPrefs.getString("TOKEN", null));
            me.setAccessToken(mPrefs.getString("ACCESS_TOKEN", null));
            me.setUsername(mPrefs.getString("USERNAME", null));
            me.setXmppusername(mPrefs.getString("XMPPUSERNAME", null));
            me.setXmppPassword(mPrefs.getString("XMPPPASWORD", null));
            me.setJson(mPrefs.getString("ME", null));
            // Conversations are restored from the CONVERSATIONS key, which this class never
            // writes. login then replaces them after a successful fetch.
            me.setConversations(mPrefs.getString("CONVERSATIONS", null));
            me.setViewBlocked(mPrefs.getBoolean("VIEW_BLOCKED", false));
            me.setPlaySound(mPrefs.getBoolean("PLAY_SOUND", true));
            // A stored token without a profile in Me sends the user back to LoginActivity instead
            // of trying the server.
            if (me.getProfile() == null) {
                Intent subscribeIntent = new Intent(InitActivity.this, LoginActivity.class);
                startActivityForResult(subscribeIntent, LOGIN_INTENT);
            } else {
                off_line = true;
                Log.d("DEBUG_LOGIN", "START LOGIN AND CONV");
                // This profile flag is checked before any network call, so such an account never
                // reaches login; the dialog's logout clears the stored session.
                if (me.getProfile().getInterested_plus_female()) {
                    showDialogAppNotForWoman();
                } else {
                    login();
                }
            }

        } else {
            //GO TO FACEBOOK
            Log.d(TAG, "PROFILE NOT LINKED GO FACEBOOK");
            Intent subscribeIntent = new Intent(InitActivity.this,
                    LoginActivity.class);
            startActivityForResult(subscribeIntent, LOGIN_INTENT);
        }
    }
}
