/*
 * Runs a sign-up screen for the user kept in PrefsManager. It shows that user's photo, name, age
 * and birthday, and lets the birthday be changed through a date picker whose result is saved back
 * into the stored user. Next starts a chain of three requests through execAsyncTask: sign-up, then
 * login, then profile load. execAsyncTask picks the request by its id, and its onPostExecute
 * starts the next request in the chain. Login stores a session token on the Me singleton, and the
 * profile request sends that token, so the order cannot change. Only a loaded profile sets
 * RESULT_OK and closes the screen.
 */
package com.dalnoria.social.wizzluck.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.SupportRequestLoader;
import com.dalnoria.social.wizzluck.managers.DateFormatManager;
import com.dalnoria.social.wizzluck.managers.DialogManager;
import com.dalnoria.social.wizzluck.managers.NotificationHelper;
import com.dalnoria.social.wizzluck.managers.PrefsManager;
import com.dalnoria.social.wizzluck.model.FBUser;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.CircleTransformation;
import com.dalnoria.social.wizzluck.utils.Network;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_sign_up)
public class SignUpActivity extends RoboActionBarActivity {

    private static final String TAG = "SignUpActivity";
    /**
     * Request ids for execAsyncTask. Both the background work and the result handling switch on
     * the same id, so every value here must differ from the others.
     */
    private final int LOADER_SIGNUP = 12;
    private final int LOADER_LOGIN = 13;
    private static final int LOADER_USER_PROFILE = 2;
    @InjectView(R.id.iv_user_image) CircleImageView ivUserPhoto;
    @InjectView(R.id.tv_user_name) TextView tvUserName;
    @InjectView(R.id.tv_day_of_birth) TextView tvDayOfBirth;
    @InjectView(R.id.tv_month_of_birth) TextView tvMonthOfBirth;
    @InjectView(R.id.tv_year_of_birth) TextView tvYearOfBirth;
    @InjectView(R.id.btn_next) Button btnNext;
    @Inject PrefsManager prefsManager;
    @Inject NotificationHelper mNotificationManager;
    @Inject DateFormatManager dateFormatManager;
    @Inject Gson gson;
    @Inject DialogManager mDialogManager;
    /**
     * Request parameters passed to SupportRequestLoader. One map is reused for all requests and
     * nothing here removes entries, so the login and profile requests also carry the keys put
     * there by earlier requests.
     */
    private HashMap<String, String> mParams = new HashMap<>();
    private boolean closedByNextButton = false;
    DatePickerDialog datePickerDialog;
    /**
     * Process-wide user session. It supplies the access token and device values for sign-up and
     * login, and it receives the session token, chat credentials and profile JSON from their
     * responses.
     */
    private Me me = Me.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result starts as canceled. Only a successful profile load replaces it with
        // RESULT_OK, so leaving the screen any other way reports cancellation to the caller.
        setResult(RESULT_CANCELED);
        setupListener();
        // Both setup steps read the stored user and do nothing when it is null; in that case the
        // date picker is never created.
        setupProfile(prefsManager.getUser());
        setupConfig(prefsManager.getUser());
    }

    private void setupConfig(FBUser user) {
        if (user != null) {
            // The picker opens at the stored birthday and hands the chosen date to
            // chooseDateListener.
            datePickerDialog = mDialogManager.createDatePickerDialog(user.getBirthdayDate(), chooseDateListener);
            // Female users get an info dialog whose button finishes the activity, so they do not
            // reach the sign-up request from here.
            if (user.isFemale()) showDialogAppNotForWoman();
        }
    }

    private void showDialogAppNotForWoman() {
        mDialogManager.createInfoDialog(null,
                getString(R.string.error_message_app_not_for_you), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null, false).show();
    }

    private void setupProfile(FBUser user) {
        if (user != null) {
            String imageProfile = prefsManager.getUserImageUrl();
            // A stored image URL is loaded by Picasso and cropped to a circle; without one, the
            // default male avatar is shown.
            if (imageProfile != null) {
                Picasso.with(this).load(imageProfile).transform(new CircleTransformation()).into(ivUserPhoto);
            } else {
                ivUserPhoto.setImageResource(R.drawable.img_default_avatar_man);
            }
            tvDayOfBirth.setText(dateFormatManager.getDay(user.getBirthdayDate()));
            tvMonthOfBirth.setText(dateFormatManager.getMonth(user.getBirthdayDate()));
            tvYearOfBirth.setText(dateFormatManager.getYears(user.getBirthdayDate()));
            // Shows the first name, a comma and the age, for example a first name followed by ",
            // 30". DateFormatManager derives the age from the stored birthday, as it does the day,
            // month and year fields above.
            tvUserName.setText(String.format(Locale.getDefault(), "%s, %s", user.getFirst_name(),
                    dateFormatManager.getAge(user.getBirthdayDate())));
        }
    }

    private void setupListener() {
        btnNext.setOnClickListener(clickNextListener);
        // All three birthday fields open the same date picker.
        tvDayOfBirth.setOnClickListener(clickBirthdayListener);
        tvMonthOfBirth.setOnClickListener(clickBirthdayListener);
        tvYearOfBirth.setOnClickListener(clickBirthdayListener);
    }

    private View.OnClickListener clickBirthdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            datePickerDialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener chooseDateListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based like Calendar's, so the values pass straight into
            // set(). The time of day stays the current time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            FBUser mFBUser = prefsManager.getUser();
            if (mFBUser != null) {
                // The new birthday is written into the stored user JSON before the views refresh,
                // so a later sign-up request sends the edited date.
                mFBUser.setBirthday(dateFormatManager.toUserBirthdayString(calendar.getTime()));
                prefsManager.setUser(gson.toJson(mFBUser));
                setupProfile(mFBUser);
            }
        }
    };

    private View.OnClickListener clickNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closedByNextButton = true;
            // Sign-up needs a stored profile image URL. Without one, the user is logged out of the
            // Facebook session and sent to LoginActivity, and this screen finishes.
            if (!prefsManager.isUserImageUrlEmpty()) {
                execAsyncTask(LOADER_SIGNUP);
            } else {
                mNotificationManager.showToastCenter(getResources().getString(R.string.error_empty_photo));
                LoginManager.getInstance().logOut();
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                finish();
            }
        }
    };

    public void execAsyncTask(final int id) {
        // Without a network connection no request starts. The chain stops here and the user only
        // sees a toast.
        if (!Network.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.no_network));
        } else {
            new AsyncTask<Integer, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Integer... params) {
                    JSONObject json = null;
                    // The switch uses the captured id, not the execute() parameters, which are
                    // empty.
                    switch (id) {
                        // SIGN UP
                        case LOADER_SIGNUP:
                            // User fields are added only when a stored user exists. The request is
                            // sent either way, with whatever mParams already holds.
                            if (prefsManager.getUser() != null) {
                                mParams.put("first_name", prefsManager.getUser().getFirst_name());
                                mParams.put("last_name", prefsManager.getUser().getLast_name());
                                mParams.put("birthday", prefsManager.getUser().getBirthday());
                                mParams.put("email", prefsManager.getUser().getEmail());
                                // Gender is sent as the negation of isFemale, and interest in
                                // women is always sent as false.
                                mParams.put("gender_male", String.valueOf(!prefsManager.getUser().isFemale()));
                                mParams.put("interested_in_female", String.valueOf(false));
                            }
                            json = new SupportRequestLoader(SignUpActivity.this, Action.signUp, me.getAccessToken(),
                                    mParams).loadInBackground();
                            break;
                        // LOGIN
                        case LOADER_LOGIN:
                            // Device registration values come from the Me singleton and are sent
                            // with the access token.
                            mParams.put("REG_ID", me.getReg_id());
                            mParams.put("DEVICE_ID", me.getDevice_id());
                            mParams.put("DEVICE_NAME", me.getDevice_name());
                            json = new SupportRequestLoader(SignUpActivity.this, Action.loginAccount,
                                    me.getAccessToken(), mParams).loadInBackground();
                            break;
                        // USER PROFILE
                        case LOADER_USER_PROFILE:
                            // This request sends getToken(), the session token set from the login
                            // response, so it must run after login has succeeded.
                            json = new SupportRequestLoader(SignUpActivity.this, Action.userProfile, me.getToken(),
                                    mParams).loadInBackground();
                            break;
                        default:
                            break;

                    }
                    return json;
                }

                @Override
                protected void onPostExecute(JSONObject data) {
                    try {
                        switch (id) {
                            // A response such as {"success":0,"error":3} still leads to login, and
                            // {"success":0,"error":1,"desc":"..."} shows its desc. getInt throws
                            // when a key is missing, so a response without success 1 and without
                            // an error key ends in the JSONException handler.
                            case LOADER_SIGNUP:
                                // if Successfully registered OR already registered
                                if (data != null && (data.getInt("success") == 1 || data.getInt("error") == 3)) {
                                    login();
                                } else if (data != null) {
                                    showToast(data.getString("desc"));
                                } else {
                                    showToast(getResources().getString(R.string.server_error));
                                }
                                break;
                            case LOADER_LOGIN:
                                // optInt defaults to 0, so a missing or failed login response ends
                                // the chain silently, with no message and no result change.
                                if (data != null && (data.optInt("success", 0) == 1)) {
                                    // Updating actual token and xmpp credentials
                                    me.setToken(data.optString("token", null));
                                    me.setUsername(data.optString("pseudo", null));
                                    me.setXmppusername(data.optString("xmppUsername", null));
                                    me.setXmppPassword(data.optString("xmppPassword", null));
                                    loadProfile();
                                }
                                break;
                            case LOADER_USER_PROFILE:
                                if (data != null && (data.optInt("success", 0) == 1)) {
                                    try {
                                        // The profile arrives as the first element of either a
                                        // result or a results array. That element is stored as
                                        // JSON text in Me, which builds the profile read on the
                                        // next lines.
                                        if (data.has("result")) me.setJson(data.optJSONArray("result").get(0).toString());
                                        else if (data.has("results"))
                                            me.setJson(data.getJSONArray("results").get(0).toString());
                                        // After creating account interested in- male +
                                        me.getProfile().getFilterMe().setInterestedPlusMale(true);
                                        // The interest filter is then fixed to male only, and the
                                        // activity returns RESULT_OK together with the intent it
                                        // was started with.
                                        me.getProfile().getFilterMe().setInterestedPlusFemale(false);
                                        setResult(RESULT_OK, getIntent());
                                        finish();
                                    } catch (Exception e) {
                                        // Any failure while storing the profile is only logged.
                                        // The screen stays open and the result stays
                                        // RESULT_CANCELED.
                                        Log.e(TAG, e.toString());
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.server_unavailable));
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON is not parcelable");
                        Log.e(TAG, e.toString());
                        try {
                            // The raw response is written to debug_login.html in the app's
                            // internal files directory. Append mode is off, so each write replaces
                            // the earlier copy.
                            FileWriter file = new FileWriter(SignUpActivity.this.getFilesDir()
                                    + "/" + "debug_login.html", false);
                            file.append(data.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        showToast(getResources().getString(R.string.server_unavailable));
                    }
                }
            }.execute();
        }
    }

    /**
     * loadProfile after all setting registration
     */
    private void loadProfile() {
        execAsyncTask(LOADER_USER_PROFILE);
    }

    /**
     * Called only after a sign-up that succeeded or found the account already registered; it
     * starts the login request.
     */
    private void login() {
        execAsyncTask(LOADER_LOGIN);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
