// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult (see LoginManager.java
// for the sign-in stand-in): the token of a finished sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
