// Stand-in for the Facebook Android SDK's com.facebook.Profile (see login/LoginManager.java for
// the sign-in stand-in): the signed-in account's profile, set at sign-in and cleared at log-out.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
