// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager: the sign-in stand-in.
// There is no Facebook here; signing in signs in the account that the Java system property
// facebook.user names (its other fields: see ../GraphRequest.java). The sign-in finishes on the
// main looper: it sets the current AccessToken ("fb:" + facebook.user) and Profile, then calls the
// registered callback's onSuccess; with facebook.user unset it calls onError. logOut() clears the
// current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String user = System.getProperty("facebook.user");
                if (user == null || user.isEmpty()) {
                    if (callback != null) {
                        callback.onError(new FacebookException("No Facebook account: the facebook.user property is not set"));
                    }
                    return;
                }
                AccessToken token = new AccessToken("fb:" + user, user);
                Profile.setCurrentProfile(new Profile(user));
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
