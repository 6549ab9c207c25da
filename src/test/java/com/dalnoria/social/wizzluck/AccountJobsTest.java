/*
 * Drives the app the way a user would through launch, Facebook sign-in, sign-up, logout, account
 * deletion and the profile screens, and checks both what the screens show and what the test server
 * (AppServer) holds afterwards. The app is worked through the AppTestBase helpers, which launch
 * activities, tap views, pick dialog buttons and wait for the app to settle. The server is read
 * and seeded directly with call(), using tokens from other() or from Me. Several tests write
 * server data first and only then launch or relaunch, so the app loads that data on start. Tests
 * that stop the server restart it in a finally block, so later tests find it running.
 */
package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnoria.social.wizzluck.activities.InitActivity;
import com.dalnoria.social.wizzluck.activities.LoginActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.SignUpActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.fragments.ProfileFragment;
import com.dalnoria.social.wizzluck.fragments.PublicProfileFragment;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-8 (account and profiles), each driven from the launcher as a user, against the stand-ins. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void job1_savedSessionLogsInConnectsChatAndOpensMain() throws Exception {
        // signUp leaves a saved session in the app's preferences; relaunch below resets the
        // singletons but keeps those preferences, so the next start takes the saved-session path
        // instead of the login screen.
        signUp("paul");
        String token = Me.getInstance().getToken();
        // The profile is JSON, URL-encoded into a form field named profile. It is changed on the
        // server after sign-up, so seeing it on screen proves the profile screen reads the
        // server's copy rather than anything kept locally.
        call("PUT", "/me/profile/", token, "profile=" + java.net.URLEncoder.encode("{\"desc\":\"Back from sea\"}", "UTF-8"));
        relaunch();
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        // The chat connection is brought up on its own after MainActivity opens, so it is polled
        // separately.
        app.waitFor(() -> ChatXmppSmack.getInstance().getConnected(), 20000);
        assertEquals(FRAGMENT.RADAR, main.getCurrentDisplay());  // a restored session opens on the radar
        drawer(main, 0);
        app.waitFor(() -> app.texts().contains("Back from sea"), 10000);  // My profile shows the server's copy
        // The offline path shows the server_unavailable toast (see
        // login_serverAnsweringNothingOpensMainOffline), so its absence shows this start did reach
        // the server.
        assertFalse(main.getString(R.string.server_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        // The saved token is reused as it was, and the chat user name is filled in from the server
        // again after the singletons were reset.
        assertEquals(token, Me.getInstance().getToken());
        assertEquals("paul", Me.getInstance().getXmppusername());
    }

    @Test
    public void job1_aMicrophoneRefusedBeforeIsAskedForAgainAtLaunch() {
        // Every permission the launcher asks for is granted except RECORD_AUDIO, so the last
        // permission request must be the one still missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        // setup() runs create, start and resume, which is where the permission request is made.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(init).getLastRequestedPermission();
        // getLastRequestedPermission returns null when nothing was asked, hence the null check
        // before reading the list.
        assertTrue(asked != null && Arrays.asList(asked.requestedPermissions).contains("android.permission.RECORD_AUDIO"));
    }

    @Test
    public void job2_knownMaleSignsInWithFacebook() throws Exception {
        // other() creates the account on the server first, so the Facebook login finds a known
        // user and goes straight to MainActivity without the sign-up screen.
        other("paul", true);
        facebookLogin("paul", "male", true);
        app.runUntil(MainActivity.class, 30000);
        assertEquals("paul", Me.getInstance().getXmppusername());
        // The first name comes from other(), which upper-cases the first letter of the user name.
        assertEquals("Paul", Me.getInstance().getProfile().getFirstName());
    }

    @Test
    public void genderGate_femaleAccountIsRefused() throws Exception {
        Activity login = facebookLogin("anna", "female", true);
        app.waitFor(() -> app.texts().contains("[dialog]"), 20000);
        assertTrue(app.texts(), app.texts().contains(login.getString(R.string.error_message_app_not_for_you)));
        // Dismissing the refusal dialog is expected to close the login screen.
        button(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(login::isFinishing, 5000);
        // The login endpoint answers error 1 for an unknown user, which shows that no account was
        // created for the refused user.
        assertEquals(1, new JSONObject(call("POST", "/login/", "fb:anna", "")).getInt("error"));
    }

    @Test
    public void job3_newAccountConfirmsBirthdayAndIsCreated() throws Exception {
        facebookLogin("paul", "male", true);
        SignUpActivity signUp = app.runUntil(SignUpActivity.class, 20000);
        // The sign-up screen shows "First name, age" with the age taken from the Facebook
        // birthday; age() works it out from today's date, so the expected text stays right
        // whenever the test runs.
        assertTrue(app.texts(), app.texts().contains("Paul, " + age(1990, 5, 14)));
        ImageView photo = (ImageView) signUp.findViewById(R.id.iv_user_image);
        // The photo loads in the background and under the app's clock, so this waits until the
        // ImageView holds a decoded bitmap.
        app.waitWithClock(() -> photo.getDrawable() instanceof BitmapDrawable, 10000);
        signUp.findViewById(R.id.tv_year_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 here is March; the age check below passes month
        // 3 to LocalDate for the same day.
        picker.updateDate(1985, 2, 5);
        button(DialogInterface.BUTTON_POSITIVE);
        app.settle(200);
        assertTrue(app.texts(), app.texts().contains("Paul, " + age(1985, 3, 5)));
        signUp.findViewById(R.id.btn_next).performClick();
        app.runUntil(MainActivity.class, 30000);
        // The server stores the birthday as MM/dd/yyyy, so this value shows that the date picked
        // in the dialog, not the Facebook one, was sent.
        assertEquals("03/05/1985", profile(Me.getInstance().getToken()).getString("birthday"));
        app.settle(1000);
        // After landing in MainActivity and a second of settling, the server's request log must
        // hold exactly one conversations fetch.
        assertEquals(1, AppServer.received.stream().filter(r -> r.startsWith("GET /me/conversations")).count());  // fetched once
    }

    @Test
    public void job3_accountWithoutPhotoIsSentBackToSignIn() throws Exception {
        // The Facebook account has no photo, which the sign-up screen refuses.
        facebookLogin("paul", "male", false);
        SignUpActivity signUp = app.runUntil(SignUpActivity.class, 20000);
        signUp.findViewById(R.id.btn_next).performClick();
        app.runUntil(LoginActivity.class, 10000);
        assertEquals(signUp.getString(R.string.error_empty_photo), ShadowToast.getTextOfLatestToast());
        // Login still answers error 1, so the refused sign-up created no account.
        assertEquals(1, new JSONObject(call("POST", "/login/", "fb:paul", "")).getInt("error"));
    }

    @Test
    public void job4_logOutReturnsToSignIn() throws Exception {
        MainActivity main = signUp("paul");
        drawer(main, 4);
        // The log is cleared right before the logout tap, so the check below sees only requests
        // made after it.
        AppServer.received.clear();
        main.findViewById(R.id.btn_logout).performClick();
        app.runUntil(LoginActivity.class, 20000);
        app.settle(1000);
        assertFalse(AppServer.received.toString().contains("/me/notification_settings"));  // nothing sent after the logout
        // getBoolean defaults to true here, so a LINKED key that was removed instead of set to
        // false also fails the check.
        assertFalse(main.getSharedPreferences("PROFILE_APP", 0).getBoolean("LINKED", true));
        assertTrue(main.isFinishing());
        // top() is the activity now in front, the login screen. Signing in again in the same
        // process shows that state left over from the ended session does not block a second
        // sign-in or the settings screen.
        app.top().findViewById(R.id.iv_login_with_facebook).performClick();  // and back in, in the same process
        MainActivity again = app.runUntil(MainActivity.class, 30000);
        drawer(again, 4);
        app.waitFor(() -> again.findViewById(R.id.btn_logout) != null, 5000);
    }

    @Test
    public void job4_deletedAccountIsGoneFromServer() throws Exception {
        MainActivity main = signUp("paul");
        drawer(main, 4);
        main.findViewById(R.id.tv_deactivate_account).performClick();
        app.settle(200);
        assertTrue(app.texts(), app.texts().contains(main.getString(R.string.really_delete_account)));
        button(DialogInterface.BUTTON_POSITIVE);
        app.runUntil(LoginActivity.class, 20000);
        // Error 1 from login means the account no longer exists on the server.
        assertEquals(1, new JSONObject(call("POST", "/login/", "fb:paul", "")).getInt("error"));
    }

    @Test
    public void job5_myProfileShowsPhotosTextAndViewsFromServer() throws Exception {
        // The second account is the one signed in below; the first one viewing it gives it one
        // profile view.
        String anna = other("anna", false), paul = other("paul", true);
        call("GET", "/viewProfile/", anna, "profile_id=" + profile(paul).getInt("id"));
        // A JSON prefix that reuses the first picture's URL and leaves each item open for its
        // order value: the album written below has three items with orders 1, 3 and 2.
        String pic = "{\"url\":\"" + profile(paul).getJSONArray("profile_picture").getJSONObject(0).getString("url") + "\",\"order\":";
        call("PUT", "/me/profile/", paul, "profile=" + java.net.URLEncoder.encode("{\"desc\":\"Likes sailing\",\"education\":\"Sorbonne\","
                + "\"profile_picture\":[" + pic + "1}," + pic + "3}," + pic + "2}]}", "UTF-8"));  // an album stored out of order
        facebookLogin("paul", "male", true);
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        // "1 view" comes from the visit seeded above.
        app.waitFor(() -> app.texts().contains("1 view"), 10000);
        // Signing in to an existing account opens on My profile, unlike a restored session, which
        // opens on the radar.
        assertEquals(FRAGMENT.PROFILE, main.getCurrentDisplay());
        assertTrue(app.texts(), app.texts().contains("Likes sailing") && app.texts().contains("Sorbonne"));
        ViewPager photos = (ViewPager) main.findViewById(R.id.pager_photos);
        // The photo pager has one page per picture the server holds, three after the update above.
        assertEquals(profile(paul).getJSONArray("profile_picture").length(), photos.getAdapter().getCount());
    }

    @Test
    public void job6_editedProfileIsSavedAndShown() throws Exception {
        MainActivity main = signUp("paul");
        main.findViewById(R.id.iv_edit_profile).performClick();
        app.settle(300);
        assertEquals(FRAGMENT.EDIT_PROFILE, main.getCurrentDisplay());
        ((android.widget.EditText) main.findViewById(R.id.et_education)).setText("Sorbonne");
        ((android.widget.EditText) main.findViewById(R.id.et_about)).setText("Likes sailing");
        shadowOf(main).clickMenuItem(R.id.save_profile);
        String token = Me.getInstance().getToken();
        // Saving is asynchronous, so the server copy is polled until the new description arrives.
        app.waitFor(() -> "Likes sailing".equals(profile(token).optString("desc")), 10000);
        assertEquals("Sorbonne", profile(token).getString("education"));
        // The container must go back to ProfileFragment with the saved texts, and the editor's
        // field must be gone from the view tree.
        app.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment
                && app.texts().contains("Likes sailing") && app.texts().contains("Sorbonne"), 10000);  // My profile, not the editor
        assertNull(main.findViewById(R.id.et_about));
    }

    @Test
    public void job7_viewersCostTwoCreditsAndOpenTheViewersProfile() throws Exception {
        String anna = other("anna", false);
        MainActivity main = signUp("paul");
        drawer(main, 0);  // My profile, opened from the drawer
        String token = Me.getInstance().getToken();
        call("GET", "/viewProfile/", anna, "profile_id=" + profile(token).getInt("id"));
        // Five points on the server; opening the viewers list costs two, which leaves the 3
        // checked below.
        call("PUT", "/userPoints/", token, "points=5");
        main.findViewById(R.id.btn_views).performClick();
        app.settle(200);
        // Confirms the price dialog.
        button(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> main.getCurrentDisplay() == FRAGMENT.PROFILE_VIEWS && app.texts().contains("Anna, " + age(1992, 6, 1)), 15000);
        assertEquals(3, profile(token).getJSONObject("credits").getInt("credits"));
        RecyclerView list = (RecyclerView) find(main.findViewById(R.id.frame_container), RecyclerView.class);
        // The first row of the viewers list is the only viewer; its avatar opens that user's
        // public profile.
        list.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        app.settle(500);
        assertTrue(app.texts(), main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PublicProfileFragment
                && app.texts().contains("Anna"));
        main.findViewById(R.id.chat_button_layout).performClick();  // and chats with the viewer directly
        // Two dialogs follow the chat button: the choice to chat directly, then the price
        // confirmation.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> main.getCurrentDisplay() == FRAGMENT.CHAT_CHAT, 10000);
        assertEquals("anna", Me.getInstance().getTmpProfile().getUsername());
        // Two back presses must leave the chat and the viewers list and stop at My profile, not go
        // further.
        main.onBackPressed();  // to the viewers list
        app.settle(500);
        main.onBackPressed();
        app.settle(500);
        assertEquals(FRAGMENT.PROFILE, main.getCurrentDisplay());  // back to My profile, not past it
    }

    @Test
    public void credits_viewersRefusedWithoutCredits() throws Exception {
        String anna = other("anna", false);
        MainActivity main = signUp("paul");
        String token = Me.getInstance().getToken();
        call("GET", "/viewProfile/", anna, "profile_id=" + profile(token).getInt("id"));
        main.findViewById(R.id.btn_views).performClick();
        app.settle(200);
        // With no credits the confirmation leads to the no-credits toast, the display stays on My
        // profile and the balance stays 0.
        button(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> main.getString(R.string.no_credits_error_message).equals(ShadowToast.getTextOfLatestToast()), 15000);
        app.settle(500);
        assertEquals(FRAGMENT.PROFILE, main.getCurrentDisplay());
        assertEquals(0, profile(token).getJSONObject("credits").getInt("credits"));
    }

    @Test
    public void job8_otherProfileFromSearchRecordsViewAndOpensPhoto() throws Exception {
        String anna = other("anna", false);
        MainActivity main = signUp("paul");
        drawer(main, 2);
        // search() waits until exactly one suggestion is listed before the first one is picked.
        pickFirst(search(main, "anna", 1));
        app.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PublicProfileFragment, 10000);
        // POST /viewProfile/ with the viewed user's token lists who viewed that profile; this
        // polls until the visit is recorded.
        app.waitFor(() -> call("POST", "/viewProfile/", anna, "").contains("\"total_viewed\":1"), 10000);
        assertEquals("paul", new JSONObject(call("POST", "/viewProfile/", anna, "")).getJSONArray("results").getJSONObject(0).getString("username"));
        ViewPager photos = (ViewPager) main.findViewById(R.id.pager_photos);
        // The first page of the photo pager opens the full-screen viewer, whose images_array extra
        // must start with the first picture's URL.
        photos.getChildAt(0).findViewById(R.id.iv_image).performClick();
        FullImageViewActivity full = app.runUntil(FullImageViewActivity.class, 10000);
        assertEquals(profile(anna).getJSONArray("profile_picture").getJSONObject(0).getString("url"),
                full.getIntent().getStringArrayListExtra("images_array").get(0));
    }

    @Test
    public void login_serverAnsweringNothingOpensMainOffline() throws Exception {
        signUp("paul");
        // With the server stopped and a saved session, MainActivity still opens and shows the
        // server_unavailable toast; the finally block restarts the server for later tests.
        AppServer.stop();
        try {
            relaunch();
            MainActivity main = app.runUntil(MainActivity.class, 30000);
            assertEquals(main.getString(R.string.server_unavailable), ShadowToast.getTextOfLatestToast());
        } finally {
            AppServer.start();
        }
    }

    @Test
    public void login_serverAnsweringNothingLeavesTheFacebookButtonToTryAgain() throws Exception {
        AppServer.stop();
        try {
            Activity login = facebookLogin("paul", "male", true);
            // Waits until the app holds the Facebook access token while the Facebook SDK's current
            // token has been cleared, so the Facebook button is left visible for another try.
            app.waitFor(() -> Me.getInstance().getAccessToken() != null && com.facebook.AccessToken.getCurrentAccessToken() == null, 15000);
            assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_with_facebook).getVisibility());
        } finally {
            AppServer.start();
        }
    }

    @Test
    public void login_serverErrorSendsBackToSignIn() throws Exception {
        signUp("paul");
        // reset() empties the server's accounts, so the saved token is no longer known and the app
        // must fall back to the login screen.
        AppServer.reset();
        relaunch();
        app.runUntil(LoginActivity.class, 30000);
    }

    private void button(int which) {
        // Works on the latest dialog whether it is a support or a framework AlertDialog, then
        // settles 200 ms so the click's effects run.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        app.settle(200);
    }

    private static View find(View v, Class<?> type) {
        // Depth first: returns the view itself when it matches, otherwise the first match among
        // its descendants in child order, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int age(int year, int month, int day) {
        // Whole years from the given date to today: a birthday not yet reached this year counts
        // one year fewer than the difference of the years.
        return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
    }

    /** Another user, created on the server stand-in (born 06/01/1992); returns a session token. */
    private static String other(String name, boolean male) throws Exception {
        String first = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // The form is sent as is, not URL-encoded, so names must not hold characters that need
        // escaping. The interest is the opposite of the gender.
        call("POST", "/signup/", "fb:" + name, "first_name=" + first + "&last_name=Doe&birthday=06/01/1992&gender_male=" + male
                + "&interested_in_female=" + !male);
        // Login answers with the session token that call() puts into the Authorization header.
        return new JSONObject(call("POST", "/login/", "fb:" + name, "")).getString("token");
    }

    private static JSONObject profile(String token) {
        try {
            // The first profile in the reply's result array; null when that array is empty, and a
            // NullPointerException when the reply has no result array.
            return new JSONObject(call("GET", "/me/profile/", token, "")).optJSONArray("result").optJSONObject(0);
        } catch (org.json.JSONException e) {
            // The checked JSONException is turned into an AssertionError, so profile() can be
            // called inside the lambdas passed to app.waitFor.
            throw new AssertionError(e);
        }
    }
}
