// Stand-in for the Facebook Android SDK's com.facebook.FacebookCallback (see
// login/LoginManager.java for the sign-in stand-in): the outcome of a sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
