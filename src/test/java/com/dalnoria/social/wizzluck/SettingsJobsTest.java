/*
 * Tests the settings side of the app: the notification list, the age range and push switches,
 * buying credits, the invite share, the rate dialog and the tutorial overlays. Other users and
 * server state are set up and read back through the app's own RequestManager, built anew for each
 * call, while paul's actions go through views, touches and menu items. Tests that relaunch the app
 * first count ShadowDialog's shown dialogs, so only dialogs of the new launch are examined. The
 * static StoreStandIn.paid switch and the AppServer running state are restored in finally blocks.
 */
package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.ui.BuyCreditView;
import com.dalnoria.social.wizzluck.utils.RangeSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-33: notifications, settings, credits, invitation, rating, tutorials. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Drawer rows the tests open: 4 for Settings, 0 for the profile.
     */
    private static final int SETTINGS_ROW = 4, PROFILE_ROW = 0;

    // 28
    @Test
    public void notificationsListShowsServerNoticesNewestFirstAndTheStoredListOffline() throws Exception {
        MainActivity main = signUp("paul");
        // Ben's wish-list add and his message both target paul, giving two notices of different
        // kinds.
        String ben = otherUser("ben", 30);
        server().addToWishList(ben, params("NAME", "paul"));
        // The 5 ms pause puts the message strictly after the wish-list add, so newest-first order
        // is well defined.
        Thread.sleep(5);
        server().sendMessage(ben, params("NAME", "paul", "MESSAGE", "hello"));
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_earth, 0);
        app.waitFor(() -> app.texts().contains("Ben: hello"), 10000);
        String texts = app.texts();
        // The message, being newer, must appear earlier in the screen texts than the wish-list
        // notice.
        assertTrue(texts, texts.indexOf("Ben: hello") < texts.indexOf("Ben added you to his wizzlist"));

        main.onBackPressed();
        app.settle(500);
        // With the server stopped, the notices must come from what the app stored at the first
        // opening; start in finally brings the server back even if the assertion fails.
        AppServer.stop();
        try {
            main.getToolbar().getMenu().performIdentifierAction(R.id.action_earth, 0);
            app.settle(3000);
            assertTrue(app.texts(), app.texts().contains("Ben: hello") && app.texts().contains("his wizzlist"));
        } finally {
            AppServer.start();
        }
    }

    // 29
    @Test
    public void ageFilterAndPushSwitchesAreSavedWhenSettingsCloseAndChangeWhomNearbyAndDailyReturn() throws Exception {
        MainActivity main = signUp("paul");
        String me = Me.getInstance().getToken();
        // Paul and the others are placed about 13 m apart, so all are nearby; anna is 25 and bob
        // 45.
        server().setLocation(me, params("LATITUDE", "48.8566", "LONGITUDE", "2.3522"));
        for (String name : new String[]{"anna", "bob"}) {
            server().setLocation(otherUser(name, name.equals("anna") ? 25 : 45), params("LATITUDE", "48.8567", "LONGITUDE", "2.3523"));
        }
        // With no filter set both are returned; names sorts them, so only membership is compared.
        assertEquals("[anna, bob]", names(server().loadNearby(me, null)));

        openSettings(main);
        // 18-55+ is the full range, 55 being the top of the bar.
        assertEquals("18-55+", text(main, R.id.tv_age_range_value));
        // Moving the upper thumb from 55 to 30 narrows the range to 18-30, which leaves out bob at
        // 45.
        drag(ageBar(main), 55, 30);
        assertEquals("18-30", text(main, R.id.tv_age_range_value));
        main.findViewById(R.id.switch_push_notif_daily_luck).performClick();
        main.onBackPressed();
        // Only the daily luck switch was clicked, so only it must read false; the settings reach
        // the server after back closes the screen, hence the wait.
        app.waitFor(() -> "{message=true, chat_request=true, daily_luck=false}".equals(push(me)), 10000);
        assertEquals("[anna]", names(server().loadNearby(me, null)));
        assertEquals("[anna]", names(server().loadDaily(me, null)));
    }

    // rule of 29: the age range spans at least 8 years
    @Test
    public void ageRangeNarrowerThanEightYearsSnapsBack() throws Exception {
        MainActivity main = signUp("paul");
        openSettings(main);
        // 25 minus 18 is 7 years, under the minimum, so the range returns to 18-55+; 26 gives
        // exactly 8 and is kept.
        drag(ageBar(main), 55, 25);
        assertEquals("18-55+", text(main, R.id.tv_age_range_value));
        drag(ageBar(main), 55, 26);
        assertEquals("18-26", text(main, R.id.tv_age_range_value));
    }

    // 30
    @Test
    public void paidPurchaseAddsCreditsOnTheServerAndShowsThem() throws Exception {
        MainActivity main = signUp("paul");
        openSettings(main);
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_buy_credits_container);
        // Five credit packs, each with the price text it shows.
        assertEquals(5, rows.getChildCount());
        for (String price : new String[]{"0,99€", "3,99€", "6,99€", "9,99€", "71,88€"}) {
            assertTrue(app.texts(), app.texts().contains(price));
        }
        // paid is reset in finally so later tests get unpaid purchases again even if buy fails.
        StoreStandIn.paid = true;
        try {
            buy(main, rows, 0);
        } finally {
            StoreStandIn.paid = false;
        }
        // Row 0, the first pack, must add 10 credits, both on screen and on the server.
        app.waitFor(() -> "10".equals(text(main, R.id.tv_credits_value)), 10000);
        assertEquals(10, credits());
    }

    // rule of 30: the store answers unpaid, so nothing is credited
    @Test
    public void unpaidPurchaseAddsNoCredits() throws Exception {
        MainActivity main = signUp("paul");
        openSettings(main);
        buy(main, (ViewGroup) main.findViewById(R.id.ll_buy_credits_container), 2);
        app.settle(2000);
        assertEquals("0", text(main, R.id.tv_credits_value));
        assertEquals(0, credits());
        // No PUT /userPoints request may reach the server, not merely no credits shown.
        assertFalse(AppServer.received.toString(), AppServer.received.toString().contains("PUT /userPoints"));
    }

    // 31
    @Test
    public void inviteFriendsOpensTheShareChooserWithTheInvitation() {
        MainActivity main = signUp("paul");
        openSettings(main);
        main.findViewById(R.id.btn_invite_friends).performClick();
        // The chooser wraps the share intent in EXTRA_INTENT, whose text must be the
        // share_application string.
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_application), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // 32 (and its launch count rule)
    @Test
    public void rateDialogAtThirdLaunchOpensTheStoreAndAddsFiveCredits() throws Exception {
        signUp("paul");
        // 0 scans every dialog shown so far; none may ask for a rating at the first launch.
        assertNull(rateDialog(0));
        int seen = ShadowDialog.getShownDialogs().size();
        // seen is taken before each relaunch so rateDialog looks only at the dialogs of the new
        // launch.
        MainActivity main = relaunchIntoMain();
        assertNull(rateDialog(seen));
        seen = ShadowDialog.getShownDialogs().size();
        main = relaunchIntoMain();
        // signUp counts as the first launch, so this second relaunch is the third launch.
        AlertDialog rate = rateDialog(seen);
        assertNotNull("no rate dialog at the third launch", rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(300);
        Intent store = started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null);
        // The store link carries the app's package name.
        assertEquals("market://details?id=com.dalnoria.social.wizzluck", store.getData().toString());
        // Rating must add 5 credits on the server, and Settings must then show the same value on
        // the top activity.
        app.waitFor(() -> credits() == 5, 10000);
        openSettings(main);
        app.waitFor(() -> "5".equals(text(app.top(), R.id.tv_credits_value)), 10000);
        seen = ShadowDialog.getShownDialogs().size();
        // After rating, a further launch shows no rate dialog.
        relaunchIntoMain();
        assertNull("rated: no more dialog", rateDialog(seen));
    }

    // rule of 32: "later" asks again at the next launch, "no thanks" waits
    @Test
    public void rateDialogRemembersLaterAndNoThanks() throws Exception {
        signUp("paul");
        relaunchIntoMain();
        int seen = ShadowDialog.getShownDialogs().size();
        relaunchIntoMain();
        // The negative button must bring the dialog back at the very next launch.
        rateDialog(seen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle(300);
        seen = ShadowDialog.getShownDialogs().size();
        relaunchIntoMain();
        AlertDialog again = rateDialog(seen);
        assertNotNull("later: asked again", again);
        // The neutral button must keep it away at the next launch.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle(300);
        seen = ShadowDialog.getShownDialogs().size();
        relaunchIntoMain();
        assertNull("no thanks: not asked at the next launch", rateDialog(seen));
    }

    // 33
    @Test
    public void eachTutorialShowsOnceOnItsScreenAndATapDismissesIt() {
        MainActivity main = signUp("paul");
        View overlay = main.findViewById(R.id.frame_overlay);
        // The tutorials appear after a delay, so 400 ms of clock pass before the overlay is
        // checked.
        later(400);
        assertTrue(overlay.isShown());
        assertEquals(main.getString(R.string.tutorial_my_profile), text(main, R.id.tutorial_description_title));
        main.findViewById(R.id.tutorial_accept_button).performClick();
        assertFalse(overlay.isShown());

        openSettings(main);
        assertTrue(overlay.isShown());
        assertEquals(main.getString(R.string.tutorial_settings_button), text(main, R.id.tutorial_description_title));
        main.onBackPressed();  // home: its own tutorial shows over the one of Settings
        later(400);
        assertEquals(main.getString(R.string.tutorial_wizz_button), text(main, R.id.tutorial_description_title));
        main.findViewById(R.id.tutorial_accept_button).performClick();
        openSettings(main);
        main.onBackPressed();  // home again, its tutorial seen: the one of Settings stays up
        later(400);
        assertEquals(main.getString(R.string.tutorial_settings_button), text(main, R.id.tutorial_description_title));
        main.findViewById(R.id.tutorial_accept_button).performClick();
        assertFalse(overlay.isShown());

        // The profile and Settings tutorials were both seen, so neither screen may show the
        // overlay again.
        drawer(main, PROFILE_ROW);
        later(400);
        assertFalse(overlay.isShown());
        openSettings(main);
        assertFalse(overlay.isShown());
    }

    // --- helpers ---

    private static RequestManager server() {
        // Each call builds a new RequestManager on the application, so the tests send requests and
        // parse replies with the app's own code.
        return new RequestManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Pairs alternating keys and values into a map; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** Another man, of the given age, signed up on the server; returns his session token. */
    private static String otherUser(String name, int age) throws Exception {
        // The birth date is age years and ten days back, so the whole-year age is the given one:
        // otherUser("anna", 25) makes anna 25. It is written month/day/year, like the birthdays
        // other signups send.
        String birthday = LocalDate.now().minusYears(age).minusDays(10).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        String first = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        server().signUp("fb:" + name, params("first_name", first, "birthday", birthday, "gender_male", "true"));
        // Logging in with the same fb: credential returns the session token.
        return server().loginAccount("fb:" + name, new HashMap<String, String>()).getString("token");
    }

    private static String names(JSONObject reply) {
        List<String> names = new ArrayList<>();
        // A null reply or one without results gives an empty list, printed as [].
        JSONArray results = reply == null ? null : reply.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject o = results.optJSONObject(i);
            // Entries that nest the user under saw are unwrapped; others are read directly.
            names.add((o.has("saw") ? o.optJSONObject("saw") : o).optString("username"));
        }
        // Sorting makes the text independent of the server's order, giving for example [anna,
        // bob].
        java.util.Collections.sort(names);
        return names.toString();
    }

    private static String push(String token) {
        try {
            JSONObject p = server().getUserProfile(token, null).getJSONArray("result").getJSONObject(0).getJSONObject("notification");
            // The three push flags in a fixed order, so the test compares one string.
            return "{message=" + p.get("message") + ", chat_request=" + p.get("chat_request") + ", daily_luck=" + p.get("daily_luck") + "}";
        } catch (Exception e) {
            // Wrapping the checked exception in AssertionError lets callers use the helper inside
            // a lambda and fails the test on a bad reply.
            throw new AssertionError(e);
        }
    }

    private static int credits() {
        try {
            JSONObject profile = server().getUserProfile(Me.getInstance().getToken(), null).getJSONArray("result").getJSONObject(0);
            // The credit count sits under credits.credits in paul's profile.
            return profile.getJSONObject("credits").getInt("credits");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openSettings(MainActivity main) {
        drawer(main, SETTINGS_ROW);
        // The credits container is looked up on app.top(), not on main, until it appears or 5 s
        // pass.
        app.waitFor(() -> app.top().findViewById(R.id.ll_buy_credits_container) != null, 5000);
    }

    @SuppressWarnings("unchecked")
    private static RangeSeekBar<Integer> ageBar(Activity main) {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.age_range_container);
        // The RangeSeekBar is the container's last child.
        return (RangeSeekBar<Integer>) container.getChildAt(container.getChildCount() - 1);
    }

    /** A finger drags the bar's thumb from one age to another. */
    private void drag(RangeSeekBar<Integer> bar, int from, int to) {
        assertTrue("age bar not laid out", bar.getWidth() > 0);
        // The thumb radius is taken as 12 dp in pixels, and the usable width is the bar's width
        // minus one radius at each end.
        float radius = 12 * bar.getResources().getDisplayMetrics().density, y = bar.getHeight() / 2f;
        float span = bar.getWidth() - 2 * radius;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Ages 18 to 55 span 37 steps, so an age maps to radius + span * (age - 18) / 37: with a
        // 370 px span, age 30 lands 120 px past the left radius. The move and the up both sit at
        // the target.
        float[] xs = {radius + span * (from - 18) / 37f, radius + span * (to - 18) / 37f, radius + span * (to - 18) / 37f};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(e);
            // recycle returns each event to the pool once it has been dispatched.
            e.recycle();
        }
        app.settle(200);
    }

    /** Taps a credit pack's buy button; the store stand-in's purchase screen answers the app. */
    private void buy(MainActivity main, ViewGroup rows, int row) {
        ((BuyCreditView) rows.getChildAt(row)).findViewById(R.id.btn_buy).performClick();
        app.settle(800);
    }

    /** The last activity intent started so far that matches. */
    private static Intent started(Predicate<Intent> match) {
        Intent found = null;
        // Each getNextStartedActivity call takes an intent off the queue, so this loop drains it
        // and keeps the last match; a later call sees only intents started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(i)) found = i;
        }
        return found;
    }

    /** Lets the given time pass on the app's clock, so its delayed work runs. */
    private void later(long ms) {
        // idleFor moves the main looper's clock forward, running the messages that come due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle(100);
    }

    /** The app is started again, in a new process, and MainActivity is up. */
    private MainActivity relaunchIntoMain() throws Exception {
        // After relaunch, waits up to 30 s for MainActivity to run again, then settles a second so
        // launch-time dialogs can show.
        relaunch();
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        app.settle(1000);
        return main;
    }

    /** The rate dialog shown since the given count of shown dialogs, if any is showing. */
    private static AlertDialog rateDialog(int since) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        String message = RuntimeEnvironment.getApplication().getString(R.string.rate_app);
        // Starting at since skips the dialogs of earlier launches; a dialog counts only while
        // showing and when its message view holds the rate_app text.
        for (int i = since; i < shown.size(); i++) {
            Dialog d = shown.get(i);
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && d instanceof AlertDialog && text != null && message.contentEquals(text.getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
