// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (see
// login/LoginManager.java for the sign-in stand-in): an error reported by the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
