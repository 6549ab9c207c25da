package com.dalnoria.social.wizzluck;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.enums.PageType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-16 (discovery). Conscrypt is off: it breaks the JDK's TLS that the in-process https server stand-in uses. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiscoveryJobsTest extends AppTestBase {

    static final double LAT = 48.8566, LON = 2.3522, M100 = 0.0009;  // about 100 m of latitude

    @Test
    public void nearbyListsUsersAroundNearestFirst() throws Exception {
        other("bob", LAT + 3 * M100, LON);
        other("carl", LAT + M100, LON);
        MainActivity main = signUp("paul");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        de.greenrobot.event.EventBus.getDefault().register(new Spy());
        drawer(main, 2);
        tab(main, 0);
        fix(LAT, LON);
        app.settle(5000);
        System.out.println("DBG nearby=" + com.dalnoria.social.wizzluck.data.Me.getInstance().getNearBy().size() + " cards=" + cards(main, PageType.NEAR_BY));
        app.waitFor(() -> cards(main, PageType.NEAR_BY).size() == 2, 20000);
        assertEquals(List.of("Carl", "Bob"), names(cards(main, PageType.NEAR_BY)));
    }

    public static class Spy { public void onEvent(com.dalnoria.social.wizzluck.events.OnLoadNearByDailyLuckListEvent e) { System.out.println("DBG event " + e.getPageType() + " " + e.isSuccess() + " " + (e.getUsers() == null ? null : e.getUsers().size())); } }

    // ---- helpers: the user's hand on the screen, the device's location, other users on the server

    private void drawer(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        app.settle(1000);
    }

    private void tab(MainActivity main, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        strip.getChildAt(index).performClick();
        app.settle(500);
    }

    /** A location fix from the device's network provider. */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        app.settle(500);
    }

    /** The "name, age" texts of the cards on the nearby or daily page. */
    private List<String> cards(MainActivity main, PageType type) {
        List<String> out = new ArrayList<>();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f == null || f.getView() == null || f.getArguments().getSerializable("page_type") != type) continue;
            RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_people_list);
            if (!rv.isShown()) continue;
            for (int i = 0; i < rv.getChildCount(); i++) {
                out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name_age)).getText().toString());
            }
        }
        return out;
    }

    private static List<String> names(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) out.add(t.replaceAll(",.*", ""));
        return out;
    }

    /** Another man signs up, signs in and reports his position, through the server stand-in's own API. */
    static void other(String name, double lat, double lon) throws Exception {
        String fb = "fb:" + name;
        post("/signup", fb, "first_name=" + Character.toUpperCase(name.charAt(0)) + name.substring(1)
                + "&last_name=Doe&birthday=05/14/1990&gender_male=true&interested_in_female=false");
        Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(post("/login", fb, ""));
        token.find();
        post("/me/location", token.group(1), "LATITUDE=" + lat + "&LONGITUDE=" + lon + "&ADDRESS_CITY=Paris");
    }

    static String post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Token " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
