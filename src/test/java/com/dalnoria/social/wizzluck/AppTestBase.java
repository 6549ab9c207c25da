package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnoria.social.wizzluck.activities.LoginActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.SignUpActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.fragments.SettingsFragment;
import com.dalnoria.social.wizzluck.fragments.WizzFragment;
import com.dalnoria.social.wizzluck.managers.RealmManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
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
        AppDriver.facebookAccount(user, "male", true);
        app.launch();
        Activity login = app.runUntil(LoginActivity.class, 20000);
        login.findViewById(R.id.iv_login_with_facebook).performClick();
        Activity signUp = app.runUntil(SignUpActivity.class, 20000);
        signUp.findViewById(R.id.btn_next).performClick();
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        app.settle(1000);
        return main;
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
}
