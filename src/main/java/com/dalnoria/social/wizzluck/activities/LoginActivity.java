/*
 * Signs a user in with Facebook and then with the app's own server, keeping the session on the
 * shared Me instance. A tap on the image is passed to the Facebook LoginButton, and the SDK
 * reports back through callbackManager, which onActivityResult feeds. retrieveFacebookData fetches
 * /me, checks the gender field, saves the user JSON, then fetches the picture and calls loginUser.
 * execAsyncTask then runs two server steps in order: LOADER_LOGIN stores the server token, and
 * LOADER_USER_PROFILE, which needs that token, stores the profile and finishes with RESULT_OK. A
 * server error flag of 1 starts sign-up instead, and the sign-up screen's result is handed back to
 * this activity's caller.
 */
package com.dalnoria.social.wizzluck.activities;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.constants.IntentData;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.SupportRequestLoader;
import com.dalnoria.social.wizzluck.managers.DialogManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.PrefsManager;
import com.dalnoria.social.wizzluck.model.FBUser;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.FacebookDataHelper;
import com.dalnoria.social.wizzluck.utils.GPSTracker;
import com.dalnoria.social.wizzluck.utils.Network;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity
{
    /**
     * Request id for the server login step. It and LOADER_USER_PROFILE only pick a branch in both
     * switches of execAsyncTask, so the two values must stay distinct.
     */
    private final int LOADER_LOGIN = 13;
    private static final int LOADER_USER_PROFILE = 2;
    public static final String PROFILE_APP = "PROFILE_APP";
    private static final String TAG = "LoginActivity";
    /**
     * One parameter map shared by both requests. The login step puts REG_ID, DEVICE_ID and
     * DEVICE_NAME into it and nothing removes them, so the profile request that follows sends them
     * too.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * Shared session holder: the login step writes the server token, pseudo and XMPP credentials
     * here, and the profile step and the search screen read the token back from it.
     */
    private Me me = Me.getInstance();
    private Gson gson;
    private DialogManager dialogManager;
    private IntentManager intentManager;
    /**
     * The last toast from showToastCheckPseudo, kept so a new message can cancel the one still on
     * screen.
     */
    private Toast checkPsuedoToast = null;
    /**
     * Picks the end of the profile step: true starts sign-up with this activity's intent, false
     * finishes with RESULT_OK.
     */
    private boolean isAfterSignUp = false;
    private LoginButton loginButton;
    private PrefsManager prefsManager;
    private ImageView ivLoginWithFacebook;
    private LinearLayout llInfoContainer;
    private String pendingUserImageUrl;
    private CallbackManager callbackManager;
    private ProgressBar progressBar;

    /**
     * The call order matters: the window feature must be requested before setContentView, the
     * Facebook SDK is initialised before the layout holding its LoginButton is inflated, and
     * initFacebook can only find that button once the content view is set.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().create();
        dialogManager = new DialogManager(this);
        intentManager = new IntentManager(this);
        prefsManager = new PrefsManager(this, gson);

        // The location check only offers the settings prompt; login goes on whether or not
        // location is available.
        GPSTracker gpsTracker = new GPSTracker(this);
        if (!gpsTracker.canGetLocation())
            gpsTracker.showSettingsAlert();

        initActionBar();

        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login_new);

        initFacebook();

        ivLoginWithFacebook = (ImageView) findViewById(R.id.iv_login_with_facebook);
        llInfoContainer = (LinearLayout) findViewById(R.id.ll_info_container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays hidden until the Facebook login succeeds.
        progressBar.setVisibility(View.GONE);

        setupListeners();
    }

    private void setupListeners()
    {
        llInfoContainer.setOnClickListener(clickShowInfoListener);
        ivLoginWithFacebook.setOnClickListener(clickLoginWithFacebook);
    }

    private void initActionBar()
    {
        // requestFeature has to run before any content is set, which is why onCreate calls this
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // getActionBar can return null, for example when the theme has no action bar, so each use
        // is guarded.
        if (getActionBar() != null)
            getActionBar().hide();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setCustomView(R.layout.layout_action_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void initFacebook()
    {
        // Any earlier Facebook session is ended first, so the user has to sign in again on this
        // screen.
        FacebookDataHelper.logoutFacebook(this);

        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.authButton);
        // The requested read permissions decide which fields the later /me request and the picture
        // request can return.
        loginButton.setReadPermissions(Arrays.asList("email", "user_birthday", "user_location", "user_friends", "user_relationship_details", "user_relationships", "user_photos"));
        // The SDK delivers these callbacks only after callbackManager.onActivityResult forwards
        // the login result in onActivityResult.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Starts the Graph requests, then swaps both login controls for the spinner.
                // loginUser hides the spinner again once the server login begins.
                Log.e(TAG, "Facebook login : onSuccess");
                retrieveFacebookData(loginResult);
                progressBar.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                ivLoginWithFacebook.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancel()
            {
                // Cancel and error only log. Neither login control was hidden on these paths, so
                // the user can simply try again.
                Log.e(TAG, "Facebook login : onCancel");
            }

            @Override
            public void onError(FacebookException exception)
            {
                Log.e(TAG, "Facebook login : onError\n" + exception.toString());
            }
        });
    }

    private void showDialogAppNotForWoman()
    {
        // Its button calls logout, which clears the session and finishes this activity.
        dialogManager.createInfoDialog(null, getString(R.string.error_message_app_not_for_you), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                logout();
            }
        }, null, false).show();
    }

    /**
     * Order: end the Facebook session, wipe the stored app session, then close the screen.
     */
    private void logout()
    {
        FacebookDataHelper.logoutFacebook(this);
        cleanSession();

        finish();
    }

    /**
     * Clears the conversations and token held in Me, then resets the session keys in the
     * PROFILE_APP preferences. commit writes synchronously, so the cleared values are stored
     * before logout calls finish.
     */
    private void cleanSession()
    {
        me.clearConversations();
        me.setToken(null);
        SharedPreferences prefs = getSharedPreferences(PROFILE_APP, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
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

    private void retrieveFacebookData(final LoginResult loginResult)
    {
        // The Facebook token is put on Me before anything else, because the LOADER_LOGIN request
        // sends me.getAccessToken() to the server.
        me.setAccessToken(loginResult.getAccessToken().getToken());
        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
        {
            @Override
            public void onCompleted(final JSONObject user, GraphResponse response)
            {
                // If /me returned no user object, or Gson yields null, the chain stops here and no
                // server login is attempted.
                if (user != null)
                {
                    final FBUser fbUser = gson.fromJson(user.toString(), FBUser.class);
                    if (fbUser != null)
                    {
                        // Any value other than exactly "male", including a missing gender (null),
                        // takes the dialog branch, because the literal's equals returns false for
                        // null.
                        if (!"male".equals(fbUser.getGender()))
                        { // Only male users may use the app
                            showDialogAppNotForWoman();
                        } else
                        {
                            // The raw /me JSON is saved before the picture request, so it is
                            // already stored when loginUser runs.
                            prefsManager.setUser(user.toString());

                            // A second request for /{id}/ with only the picture field; its
                            // callback chooses whether an avatar URL is stored and then starts the
                            // server login.
                            GraphRequest graphRequest =
                                    GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                                            "/" + fbUser.getId() + "/",
                                            new GraphRequest.Callback()
                                            {
                                                @Override
                                                public void onCompleted(GraphResponse response)
                                                {
                                                    try
                                                    {
                                                        // Reads picture.data.is_silhouette. When it is true
                                                        // the account has no own photo, so no avatar URL is
                                                        // stored. If any of those keys is missing, the
                                                        // JSONException is caught and login continues
                                                        // without an avatar.
                                                        boolean isSillhouette = response.getJSONObject().getJSONObject("picture").getJSONObject("data").getBoolean("is_silhouette");
                                                        if (!isSillhouette)
                                                            prefsManager.setUserImageUrl(FacebookDataHelper.getPofileAvatarURL(fbUser.getId()));
                                                    } catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                    // Runs after the picture check on both paths,
                                                    // whether or not the avatar URL was stored.
                                                    loginUser();
                                                }
                                            });
                            // The parameters must be set before executeAsync sends the request.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "picture");
                            graphRequest.setParameters(parameters);
                            graphRequest.executeAsync();
                        }
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * Hides the spinner and the Facebook button, then starts the server login.
     */
    private void loginUser()
    {
        progressBar.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        execAsyncTask(LOADER_LOGIN);
    }

    /**
     * Opens the login info dialog; its OK button only cancels the dialog.
     */
    private View.OnClickListener clickShowInfoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dialogManager.createInfoDialog(getString(R.string.info_login_title), getString(R.string.info_login_message), clickOkListener, null, false).show();
        }
    };

    private DialogInterface.OnClickListener clickOkListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.cancel();
        }
    };

    /**
     * Forwards the image tap to the Facebook LoginButton, so the SDK's login flow and the callback
     * registered in initFacebook handle it.
     */
    private View.OnClickListener clickLoginWithFacebook = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            loginButton.performClick();
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Facebook app-event tracking is switched on in onResume and off in onPause, so the two
        // calls stay paired.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, because the Facebook login callback is only delivered through
        // callbackManager. Sign-up results reach it too before the switch below.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case IntentData.REQUEST_SIGN_UP_USER:
                // The sign-up screen's result code and data become this activity's result, and
                // this activity closes.
                finishAfterSignUpActivity(resultCode, data);
                break;
        }
    }

    /**
     * Also used with RESULT_OK and this activity's own intent after a successful profile load, so
     * in both cases the caller gets a result back.
     */
    private void finishAfterSignUpActivity(int resultCode, Intent data)
    {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Analytics session start and stop are paired with onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void execAsyncTask(final int id)
    {
        // With no network only a toast is shown and no request starts. Coming from loginUser, the
        // spinner and both login controls are then already hidden.
        if (!Network.isNetworkAvailable(this))
        {
            showToast(getResources().getString(R.string.no_network));
        } else
            new AsyncTask<Integer, Void, JSONObject>()
            {
                @Override
                protected JSONObject doInBackground(Integer... integers)
                {
                    // id comes from the enclosing call, not from the task's arguments.
                    // loadInBackground is called directly on the worker thread, so no
                    // LoaderManager is involved. An unknown id returns null.
                    JSONObject result = null;
                    switch (id)
                    {
                        case LOADER_LOGIN:
                            // The login request is authorised with the Facebook access token
                            // stored in retrieveFacebookData.
                            mParams.put("REG_ID", me.getReg_id());
                            mParams.put("DEVICE_ID", me.getDevice_id());
                            mParams.put("DEVICE_NAME", me.getDevice_name());
                            result = new SupportRequestLoader(LoginActivity.this, Action.loginAccount, me.getAccessToken(), mParams).loadInBackground();
                            break;
                        case LOADER_USER_PROFILE:
                            // The profile request uses the server token, which the login success
                            // branch sets just before it calls loadProfile, so this step must
                            // follow login.
                            result = new SupportRequestLoader(LoginActivity.this, Action.userProfile, me.getToken(), mParams).loadInBackground();
                            break;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result)
                {
                    // onPostExecute runs on the UI thread, so the views can be changed here.
                    switch (id)
                    {
                        case LOADER_LOGIN:
                            // A missing success key counts as 0, so a response without it goes to
                            // the error checks below.
                            if ((result != null) && (result.optInt("success", 0) == 1))
                            {
                                // optString with a null fallback means missing keys are stored on
                                // Me as null.
                                me.setToken(result.optString("token", null));
                                me.setUsername(result.optString("pseudo", null));
                                me.setXmppusername(result.optString("xmppUsername", null));
                                me.setXmppPassword(result.optString("xmppPassword", null));

                                loadProfile();
                            } else if (result != null && result.optInt("error", -1) == 1)
                            {
                                FacebookDataHelper.logoutFacebook(LoginActivity.this);
                                intentManager.startSignUpActivity(getIntent());
                            } else
                            {
                                // Any other failure, including a null result: the image comes back
                                // and the Facebook button stays hidden, so a retry goes through
                                // the image, which still forwards its click to the hidden button.
                                progressBar.setVisibility(View.GONE);
                                ivLoginWithFacebook.setVisibility(View.VISIBLE);
                                FacebookDataHelper.logoutFacebook(LoginActivity.this);
                                hideLoginButton();
                            }

                            break;
                        case LOADER_USER_PROFILE:
                            if ((result != null) && (result.optInt("success", 0) == 1))
                            {
                                try
                                {
                                    // The profile array may come under "result" or "results"; its
                                    // first element is stored on Me as a JSON string. With neither
                                    // key nothing is stored, but the flow still finishes. An empty
                                    // array throws from get(0), the exception is only logged, and
                                    // the screen stays as it is.
                                    if (result.has("result"))
                                        me.setJson(result.optJSONArray("result").get(0).toString());
                                    else if (result.has("results"))
                                        me.setJson(result.getJSONArray("results").get(0).toString());

                                    if (isAfterSignUp)
                                        intentManager.startSignUpActivity(getIntent());
                                    else
                                        finishAfterSignUpActivity(RESULT_OK, getIntent());
                                } catch (Exception e)
                                {
                                    Log.e(TAG, e.toString());
                                }
                            } else
                            {
                                // On failure a toast is shown, the login image returns and the
                                // Facebook session is ended, so the user can start over.
                                showToast(getResources().getString(R.string.server_unavailable));
                                progressBar.setVisibility(View.GONE);
                                ivLoginWithFacebook.setVisibility(View.VISIBLE);
                                FacebookDataHelper.logoutFacebook(LoginActivity.this);
                            }
                            break;
                    }
                }
            }.execute();
    }

    private void hideLoginButton()
    {
        loginButton.setVisibility(View.GONE);
    }

    private void showLoginButton()
    {
        loginButton.setVisibility(View.VISIBLE);
    }

    private void signUp()
    {
    }

    /**
     * Second step of the chain, called only after the login step has set the server token.
     */
    private void loadProfile()
    {
        execAsyncTask(LOADER_USER_PROFILE);
    }

    private void login()
    {
        execAsyncTask(LOADER_LOGIN);
    }

    private void showToast(String message)
    {
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void showToastCheckPseudo(String message)
    {
        // Cancelling the previous toast stops repeated messages from queuing one after another.
        if (checkPsuedoToast == null)
        {
            checkPsuedoToast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
        } else
        {
            checkPsuedoToast.cancel();
            checkPsuedoToast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
        }
        checkPsuedoToast.show();
    }
}
