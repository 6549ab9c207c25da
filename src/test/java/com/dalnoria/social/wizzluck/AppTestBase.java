package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dalnoria.social.wizzluck.activities.LoginActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.SignUpActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.fragments.SettingsFragment;
import com.dalnoria.social.wizzluck.fragments.WizzFragment;
import com.dalnoria.social.wizzluck.managers.RealmManager;
import com.dalnoria.social.wizzluck.utils.Base64ConverterTools;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.greenrobot.event.EventBus;
import roboguice.RoboGuice;
import stubs.server.AppServer;
import stubs.start.AppDriver;

/** Runs each test on a fresh app process: the servers are up, their state and the app's singletons cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected AppDriver app = new AppDriver();

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Before
    public void freshProcess() throws Exception {
        AppServer.reset();
        resetSingletons();
        set(EventBus.class, "defaultInstance", null);
        RealmManager.getInstance().clearAllData();
    }

    /** The app's singletons as a new process finds them, its chat connection closed. */
    protected void resetSingletons() throws Exception {
        disconnectChat();
        Constructor<Me> me = Me.class.getDeclaredConstructor();
        me.setAccessible(true);
        set(Me.class, "ourInstance", me.newInstance());
        set(Base64ConverterTools.class, "me", Me.getInstance());
        set(ChatXmppSmack.class, "ourInstance", null);
        set(SettingsFragment.class, "instance", null);
        set(WizzFragment.class, "instance", null);
    }

    @After
    public void disconnectChat() throws Exception {
        Field f = ChatXmppSmack.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        Object chat = f.get(null);
        if (chat == null) return;
        Field c = ChatXmppSmack.class.getDeclaredField("xConnection");
        c.setAccessible(true);
        XMPPConnection connection = (XMPPConnection) c.get(chat);
        if (connection != null && connection.isConnected()) connection.disconnect();
    }

    private static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A new male user signs in with Facebook, confirms the sign-up screen and lands in MainActivity. */
    protected MainActivity signUp(String user) {
        facebookLogin(user, "male", true);
        Activity signUp = app.runUntil(SignUpActivity.class, 20000);
        signUp.findViewById(R.id.btn_next).performClick();
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        app.settle(1000);
        return main;
    }

    /** Launches the app and taps its Facebook button, the Facebook stand-in signed in to this account; returns the login screen. */
    protected Activity facebookLogin(String user, String gender, boolean photo) {
        AppDriver.facebookAccount(user, gender, photo);
        app.launch();
        Activity login = app.runUntil(LoginActivity.class, 20000);
        login.findViewById(R.id.iv_login_with_facebook).performClick();
        return login;
    }

    /** The app is started again in a new process: same saved preferences, fresh singletons and injector. */
    protected void relaunch() throws Exception {
        resetSingletons();
        RoboGuice.destroyInjector(RuntimeEnvironment.getApplication());
        app = new AppDriver();
        app.launch();
    }

    /** Taps a row of the navigation drawer. */
    protected void drawer(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        app.settle(1000);
    }

    /** Taps a tab of the screen's tab bar. */
    protected void tab(MainActivity main, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        strip.getChildAt(index).performClick();
        app.settle(1000);
    }

    /** Types into the toolbar's search box and waits until the server's matches are suggested. */
    protected SearchView search(MainActivity main, String query, int matches) {
        MenuItem item = main.getToolbar().getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery(query, false);
        app.waitFor(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == matches, 15000);
        return search;
    }

    /** Taps the first suggestion under the search box. */
    protected void pickFirst(SearchView search) {
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * A request to the server stand-in as an app sends it, with "Authorization: Token": the body is a
     * form, or JSON when it starts with "{", and a GET's form is its query. Returns the reply's body.
     */
    protected static String call(String method, String path, String token, String body) {
        try {
            boolean get = method.equals("GET");
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path + (get && !body.isEmpty() ? "?" + body : "")).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Token " + token);
            if (!get && !body.isEmpty()) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
