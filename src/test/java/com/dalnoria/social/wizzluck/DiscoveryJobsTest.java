/*
 * Drives the app's discovery screens end to end under Robolectric. Other users are registered
 * through HTTP calls to AppServer, placed due north of a fixed point in Paris. Then "paul" signs
 * up and acts on the device as a user would, through drawer rows, tabs, simulated location fixes,
 * orientation events and touches. The tests read back cards, radar pins, map markers and dialogs.
 * Lists load asynchronously, so each check waits on a condition with a timeout through
 * app.waitFor. The pin helpers read Me.getInstance()'s nearby list, so they find pins only once a
 * fix has reached the app and the list has loaded.
 */
package com.dalnoria.social.wizzluck;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.RemovedUserActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.fragments.PublicProfileFragment;
import com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import roboguice.RoboGuice;
import stubs.server.AppServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-16 (discovery): nearby, daily luck, location, search, radar, map, zap and the zap list. */
public class DiscoveryJobsTest extends AppTestBase {

    /**
     * Other users are placed at multiples of M100 north of LAT, LON, so distance grows with the
     * multiple: 3 * M100 is about 300 m, 10 * M100 about 1 km, 200 * M100 about 20 km.
     */
    static final double LAT = 48.8566, LON = 2.3522, M100 = 0.0009;  // about 100 m of latitude
    /** Bob's card as the app shows it, his age in whole years as the server gives it. */
    static final String BOB = "Bob, " + Period.between(LocalDate.of(1990, 5, 14), LocalDate.now(ZoneOffset.UTC)).getYears();

    @Test
    public void dailyLuckListsTodaysMeetingsAsCards() throws Exception {
        // Bob at about 100 m counts as crossing paul's path once paul's fix arrives, which puts
        // him on the daily luck page.
        other("bob", LAT + M100, LON);
        MainActivity main = signUp("paul");
        // Taken before the drawer opens the discovery page, as the baseline the end of the test
        // must return to.
        int requests = locationRequests();
        drawer(main, 2);
        fix(LAT, LON);
        app.waitFor(() -> cards(main, PageType.DAILY_LUCK).size() == 1, 20000);
        assertEquals(List.of("Bob"), names(cards(main, PageType.DAILY_LUCK)));
        AppServer.reset();  // the server answers with an error: a pull to refresh ends on the stored list
        // The refresh layout wraps the list somewhere above it, so the loop below climbs the
        // parents until it reaches it.
        View page = page(main, PageType.DAILY_LUCK);
        while (!(page instanceof SwipeRefreshLayout)) page = (View) page.getParent();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) page;
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it through
        // reflection runs the same refresh a swipe would, without faking a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();  // the user pulls the list down
        // isRefreshing turning false marks the end of the failed request; the list is then read
        // again to check the error did not empty it.
        app.waitFor(() -> !pull.isRefreshing(), 10000);
        assertEquals(List.of("Bob"), names(cards(main, PageType.DAILY_LUCK)));
        drawer(main, 0);
        assertEquals(requests, locationRequests());  // the pages left stop their location updates
    }

    @Test
    public void eachPageKeepsItsOwnListAndTheSelectedPageIsRefreshed() {
        other("bob", LAT + 10 * M100, LON);  // 1 km away: nearby, but no meeting today
        MainActivity main = signUp("paul");
        nearby(main);
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() == 1, 20000);
        tab(main, 1);
        // Gives the daily luck tab time to load before its empty-list text is looked for.
        app.settle(1000);
        assertTrue(app.texts().contains(main.getString(R.string.you_haven_t_crossed_path_with_anyone_today)));
        assertEquals(List.of("Bob"), names(cards(main, PageType.NEAR_BY)));  // each page shows its own list
        other("carl", LAT + M100, LON);  // carl crosses paul's path
        // Switching away and back triggers the reload; carl was added after the daily page had
        // first loaded.
        tab(main, 0);
        tab(main, 1);
        app.waitFor(() -> cards(main, PageType.DAILY_LUCK).size() == 1, 10000);  // the page selected is refreshed
    }

    @Test
    public void nearbyListsUsersAroundNearestFirst() {
        // Bob's token is kept to ask the server who viewed his profile.
        String bob = other("bob", LAT + 3 * M100, LON);
        other("carl", LAT + M100, LON);
        MainActivity main = signUp("paul");
        nearby(main);
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() == 2, 20000);
        assertEquals(List.of("Carl", "Bob"), names(cards(main, PageType.NEAR_BY)));
        card(main, "Bob").findViewById(R.id.iv_profile_photo).performClick();  // job 8: a card opens the profile
        // The server records the visit under bob's account, so his /viewProfile reply names paul
        // once the card's click has gone through.
        app.waitFor(() -> call("POST", "/viewProfile", bob, "").contains("\"paul\""), 10000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PublicProfileFragment);
        // action_earth opens the notifications over the profile; back must then return to the
        // profile, not to the list.
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_earth, 0);
        app.settle(500);
        main.onBackPressed();  // back from the notifications to Bob's profile
        app.settle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PublicProfileFragment);
    }

    @Test
    public void nearbyAndRadarKeepToTenUsersWithinTheDistance() {
        // Users userb to userl sit at i * 0.0004 degrees, about 44 m per step: userb is nearest at
        // 44 m and userl farthest at about 490 m, so eleven users are in range and the limit of
        // ten must drop one.
        for (int i = 1; i <= 11; i++) other("user" + (char) ('a' + i), LAT + i * 0.0004, LON);  // 44 m apart
        other("berliner", 52.52, 13.40);  // 880 km away
        MainActivity main = signUp("paul");
        nearby(main);
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() > 0, 20000);
        List<String> shown = new ArrayList<>();
        // The order is read from Me's nearby list; the adapter's item count below gives the size
        // of the list the page holds.
        for (UserProfile u : Me.getInstance().getNearBy()) shown.add(u.getUsername());
        assertEquals(10, page(main, PageType.NEAR_BY).getAdapter().getItemCount());
        assertEquals("userb", shown.get(0));
        // userl, the eleventh and farthest, and the Berlin user, far out of range, must both be
        // left out.
        assertFalse(shown.contains("userl") || shown.contains("berliner"));
        drawer(main, 1);
        // Drawer row 1 must pin the same ten users.
        app.waitFor(() -> pins(main).size() == 10, 20000);
    }

    @Test
    public void nearbyListComesBackFromTheLocalStoreOffline() {
        other("bob", LAT + M100, LON);
        MainActivity main = signUp("paul");
        nearby(main);
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() == 1, 20000);
        // A null active network makes the device look offline, so the reload that follows cannot
        // reach the server and the list must come from the local store.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Leaving and reopening the home screen rebuilds the pages from what was stored while
        // online.
        drawer(main, 0);
        drawer(main, 2);
        tab(main, 0);
        assertEquals(List.of("Bob"), names(cards(main, PageType.NEAR_BY)));
        assertFalse(app.texts().contains(main.getString(R.string.there_is_no_one_nearby)));
    }

    @Test
    public void sharedLocationIsSentAndSeenByOthers() {
        String bob = other("bob", LAT + M100, LON);
        signUp("paul");
        // Before paul has a location, bob's nearby reply does not list him; the check is a raw
        // text match on the JSON reply.
        assertFalse(call("POST", "/me/nearby", bob, "").contains("\"username\":\"paul\""));
        locate();
        app.waitFor(() -> call("POST", "/me/nearby", bob, "").contains("\"username\":\"paul\""), 20000);
    }

    @Test
    public void searchListsMatchingUsersAndOpensTheChosenProfile() {
        other("bob", LAT + M100, LON);
        other("carl", LAT + M100, LON);
        MainActivity main = signUp("paul");
        drawer(main, 2);
        // No user name contains "zorro", so after the settle the suggestions adapter holds no row.
        SearchView search = search(main, "zorro", 0);
        app.settle(1500);
        assertEquals(0, search.getSuggestionsAdapter().getCount());
        // Of the users made here only bob matches "bo"; picking the first suggestion must open his
        // profile, whose name and age text is BOB.
        pickFirst(search(main, "bo", 1));
        app.waitFor(() -> app.texts().contains(BOB), 10000);
    }

    @Test
    public void radarShowsPinsInRangeFollowsTheCompassAndOpensAProfile() {
        other("bob", LAT + M100, LON);
        other("carl", LAT + 3 * M100, LON);
        other("dave", LAT + 20 * M100, LON);
        String eve = other("eve", LAT + M100, LON);
        MainActivity main = signUp("paul");
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so that getDefaultSensor in turn finds one and the radar
        // can receive azimuth events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        locate();  // paul crosses paths with bob, carl and eve: today's meetings
        call("POST", "/me/location", eve, "LATITUDE=52.52&LONGITUDE=13.40");  // eve leaves for Berlin
        drawer(main, 1);
        // Dave sits at 20 * M100, about 2 km, and eve's new Berlin position takes her out, leaving
        // bob and carl.
        app.waitFor(() -> pins(main).size() == 2, 20000);  // dave is beyond 500 m
        RoboGuice.getInjector(main).getInstance(NearByDailyLuckManager.class).getDailyLuckUsers();  // as after a remove
        app.settle(1000);
        // Reloading daily luck must not bring eve back into the nearby list, though she met paul
        // today.
        for (UserProfile u : Me.getInstance().getNearBy()) assertNotEquals("eve", u.getUsername());
        SeekBar range = (SeekBar) main.findViewById(R.id.sb_distance);
        // Visibility is checked right after each setProgress with no settle, so the pins must be
        // filtered at once.
        range.setProgress(200);
        assertEquals(View.VISIBLE, pin(main, "bob").getVisibility());
        assertEquals(View.GONE, pin(main, "carl").getVisibility());  // 300 m, beyond the 200 m chosen
        range.setProgress(500);
        assertEquals(View.VISIBLE, pin(main, "carl").getVisibility());
        // Bob lies due north of paul; an azimuth of 180 faces south and must take his pin out of
        // view, and 0 faces him again.
        turn(sensors, 180);
        assertEquals(View.GONE, pin(main, "bob").getVisibility());
        turn(sensors, 0);
        assertEquals(View.VISIBLE, pin(main, "bob").getVisibility());
        later(600);  // overlapping pins are grouped: a group keeps the pin of one member
        // Whichever of bob and carl kept the group's pin is tapped; the dialog must then show
        // bob's card text.
        tap(pin(main, "bob") != null ? pin(main, "bob") : pin(main, "carl"));
        app.waitFor(() -> app.texts().contains("[dialog]") && app.texts().contains(BOB), 10000);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.circleProfile).performClick();
        // Tapping the dialog's photo must close it and put bob's PublicProfileFragment in the
        // frame.
        app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PublicProfileFragment, 10000);
    }

    @Test
    public void mapPlacesTheUsersAroundAsMarkers() {
        other("bob", LAT + M100, LON);
        other("far", LAT + 200 * M100, LON);  // 20 km away
        MainActivity main = signUp("paul");
        drawer(main, 1);
        shadowOf(main).clickMenuItem(R.id.radar);  // no fix yet: the map opens and the camera stays
        app.settle(1000);
        assertTrue(main.findViewById(R.id.map).isShown());
        // With a fix, reopening drawer row 1 reloads the users around: bob at 100 m qualifies, far
        // at 20 km does not.
        locate();
        drawer(main, 1);
        app.waitFor(() -> pins(main).size() == 1, 20000);
        shadowOf(main).clickMenuItem(R.id.radar);
        app.settle(1000);
        List<String> titles = new ArrayList<>();
        // Titles are collected in the map's order; paul's own position is titled Me and must come
        // after the others.
        for (Marker m : ((MapView) main.findViewById(R.id.map)).getMap().getMarkers()) titles.add(m.getTitle());
        assertEquals(List.of("Bob", "Me"), titles);
    }

    @Test
    public void zappedUserLeavesTheListsAndIsOnTheServerZapList() {
        other("bob", LAT + M100, LON);
        other("carl", LAT + 2 * M100, LON);
        MainActivity main = signUp("paul");
        nearby(main);
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() == 2, 20000);
        // The remove button asks for confirmation in an AlertDialog, whose positive button
        // confirms the zap.
        card(main, "Bob").findViewById(R.id.remove_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The zap is checked on the server with paul's token before the list on screen is read.
        app.waitFor(() -> call("GET", "/me/zaplist", Me.getInstance().getToken(), "").contains("\"username\":\"bob\""), 10000);
        app.settle(1000);
        assertEquals(List.of("Carl"), names(cards(main, PageType.NEAR_BY)));
    }

    @Test
    public void zapListShowsRemovedUsersAndRestoresOne() throws Exception {
        // Bob's server id comes from the result array of his own profile reply; the zap list is
        // keyed by that id, not by his token.
        String bobId = new JSONObject(call("GET", "/me/profile/", other("bob", LAT + M100, LON), "")).getJSONArray("result").getJSONObject(0).getString("id");
        MainActivity main = signUp("paul");
        String token = Me.getInstance().getToken();
        // Bob is zapped directly on the server, so the removed users page must load him from
        // there.
        call("PUT", "/me/zaplist", token, "user_id=" + bobId + "&action=add");
        drawer(main, 4);
        main.findViewById(R.id.btn_user_removed).performClick();
        RemovedUserActivity removed = app.runUntil(RemovedUserActivity.class, 10000);
        ListView rows = (ListView) removed.findViewById(R.id.lv_users);
        app.waitFor(() -> rows.getAdapter().getCount() == 1 && app.texts().contains(BOB), 10000);
        // getView with a null convertView gives a fresh row bound to the first user; clicking its
        // revert icon acts like a tap on screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_revert_action).performClick();
        // An empty results array shows bob restored on the server.
        app.waitFor(() -> call("GET", "/me/zaplist", token, "").contains("\"results\":[]"), 10000);
        assertEquals(0, rows.getAdapter().getCount());
        removed.onBackPressed();
        app.runUntil(MainActivity.class, 10000);
        nearby(main);
        // contains(BOB) matches the whole card text, name and age, so bob must be back in nearby
        // with his age shown.
        app.waitFor(() -> cards(main, PageType.NEAR_BY).contains(BOB), 20000);
    }

    // ---- helpers: the user's hand on the screen, the device's sensors, other users on the server

    /** The nearby page of the home screen, with the device's location known. */
    private void nearby(MainActivity main) {
        drawer(main, 2);
        tab(main, 0);
        fix(LAT, LON);
    }

    /** A location fix from the device's network provider. */
    private void fix(double lat, double lon) {
        // NETWORK_PROVIDER is the provider locationRequests counts; an accuracy of 20 m and the
        // current time make the fix fresh.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        app.settle(500);
    }

    /** The location updates the app has asked the network provider for. */
    private static int locationRequests() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }

    /** The device's location reaches the app through the service MainActivity starts. */
    private void locate() {
        fix(LAT, LON);
        // Waits until Me holds a location, which happens only once the app has handled the fix,
        // then settles a second more.
        app.waitFor(() -> Me.getInstance().getLocation() != null, 10000);
        app.settle(1000);
    }

    /**
     * Sends one orientation event to the listeners with the azimuth in degrees as values[0], pitch
     * and roll at zero.
     */
    private void turn(SensorManager sensors, float azimuth) {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{azimuth, 0, 0}).build());
        app.settle(300);
    }

    /**
     * A down and an up 50 ms apart at (10, 10) inside the view, sharing one down time, make a tap
     * for views that react to touch events rather than to performClick.
     */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle(500);
    }

    /** Lets the app's delayed work (handlers, timers) come due. */
    private void later(long ms) {
        // idleFor moves the main looper's clock forward, running the messages that come due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle(300);
    }

    /**
     * Looks for the child fragment whose page_type argument is the given enum; == is enough
     * because enum constants are single instances. Fragments without a view are skipped, and an
     * AssertionError is thrown when none match.
     */
    private RecyclerView page(MainActivity main, PageType type) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getArguments().getSerializable("page_type") == type) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_people_list);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The "name, age" texts of the cards on the nearby or daily page. */
    private List<String> cards(MainActivity main, PageType type) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = page(main, type);
        // The isShown check makes a hidden page read as empty, which the waits treat as not yet
        // loaded.
        for (int i = 0; rv.isShown() && i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name_age)).getText().toString());
        }
        return out;
    }

    private View card(MainActivity main, String name) {
        RecyclerView rv = page(main, PageType.NEAR_BY);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The prefix name + "," matches "Bob, <age>" but not a longer name that only starts
            // with Bob.
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_name_age)).getText().toString().startsWith(name + ",")) return rv.getChildAt(i);
        }
        throw new AssertionError("no card for " + name);
    }

    private static List<String> names(List<String> texts) {
        List<String> out = new ArrayList<>();
        // Drops everything from the first comma, so "Carl, <age>" becomes "Carl".
        for (String t : texts) out.add(t.replaceAll(",.*", ""));
        return out;
    }

    /** The radar's pins: the placemarks laid out in al_pins_container. */
    private List<View> pins(MainActivity main) {
        List<View> out = new ArrayList<>();
        // Iterates a copy of Me's nearby list, so changes the app makes to it meanwhile do not
        // disturb the loop; users without a pin view are left out.
        for (UserProfile u : new ArrayList<>(Me.getInstance().getNearBy())) {
            View pin = pin(main, u.getUsername());
            if (pin != null) out.add(pin);
        }
        return out;
    }

    private View pin(MainActivity main, String username) {
        View layout = main.findViewById(R.id.al_pins_container);
        for (UserProfile u : new ArrayList<>(Me.getInstance().getNearBy())) {
            // getIdLayout above zero means a pin view was given an id; null comes back when the
            // pin container is not on screen or the user has no pin.
            if (layout != null && u.getUsername().equals(username) && u.getIdLayout() > 0) return layout.findViewById(u.getIdLayout());
        }
        return null;
    }

    /** Another man, born on 05/14/1990, signs up, signs in and reports his position through the server stand-in's API; returns his token. */
    static String other(String name, double lat, double lon) {
        // The fb: prefix plus the name is the credential passed to call, so each name gets its own
        // account.
        String fb = "fb:" + name;
        // The first name is the name with its first letter upper-cased, so bob gives Bob, the text
        // the cards show.
        call("POST", "/signup", fb, "first_name=" + Character.toUpperCase(name.charAt(0)) + name.substring(1)
                + "&last_name=Doe&birthday=05/14/1990&gender_male=true&interested_in_female=false");
        // The regex keeps only the value of the token field from the login reply.
        String token = call("POST", "/login", fb, "").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        call("POST", "/me/location", token, "LATITUDE=" + lat + "&LONGITUDE=" + lon + "&ADDRESS_CITY=Paris");
        return token;
    }
}
