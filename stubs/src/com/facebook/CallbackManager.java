// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (see
// login/LoginManager.java for the sign-in stand-in). The stand-in signs in without opening a
// Facebook screen, so no activity result is ever Facebook's: onActivityResult returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
