/*
 * The start command (see README): runs the app from its launcher under Robolectric against the
 * server stand-in and the chat server, signed in with the Facebook stand-in as the user named by
 * -Dfacebook.user (default "john"). For each screen it lands on it prints the visible texts and
 * saves a PNG under target/screens. A new user goes InitActivity -> LoginActivity ->
 * SignUpActivity -> MainActivity; the app is then launched again and, as a known user, lands in
 * MainActivity.
 */
package stubs.start;

import android.app.Activity;
import android.widget.ImageView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.LoginActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServers();
        AppDriver.facebookAccount(System.getProperty("facebook.user", "john"), "male", true);
        AppDriver app = new AppDriver();
        app.launch();
        app.show();
        Activity login = app.runUntil(LoginActivity.class, 20000);
        app.show();
        login.findViewById(R.id.iv_login_with_facebook).performClick();
        Activity signUp = app.runUntil(SignUpActivity.class, 20000);
        ImageView photo = (ImageView) signUp.findViewById(R.id.iv_user_image);
        app.waitWithClock(() -> photo.getDrawable() != null, 10000);
        app.show();
        signUp.findViewById(R.id.btn_next).performClick();
        app.runUntil(MainActivity.class, 30000);
        app.settle(3000);
        app.show();

        System.out.println("[start] the app is launched again: the user is known now");
        AppDriver again = new AppDriver();
        again.launch();
        again.runUntil(MainActivity.class, 30000);
        again.settle(3000);
        again.show();
    }
}
