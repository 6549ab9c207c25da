/*
 * Holds shared string keys and numeric settings: bundle and JSON field names, signed credit charge
 * values, the AppRater preference file name and keys, and location update intervals in
 * milliseconds.
 */
package com.dalnoria.social.wizzluck.utils;

/**
 * This class contains the constants.
 *
 */
public final class Constants {

    public static final String USER_PSEUDO = "pseudo";
    public static final String USER_ID = "_id";
    public static final String USER_LOCATION = "location";
    public static final String USER_AVATAR = "avatar";
    /**
     * Charge values are stored as strings, and the leading minus or plus sign is part of each
     * value.
     */
    public static final String CHAT_DIRECTLY_CHARGE = "-3";
    public static final String VIEW_PROFILE_VIEWS_CHARGE = "-2";
    public static final String OVER_CHAT_REQUESTS_CHARGE = "-1";
    public static final String RATE_APP_CHARGE = "+5";
    public static final String VIEWS_PROFILE = "views_profile";

    public static final String PAGE_TYPE_KEY = "page_type_key";

    public static final String USER_PROFILE_ID_KEY = "user_profile_id_key";

    public static final String USER_PROFILE_LIST_KEY = "user_profile_list_key";

    public static final String POSITION_KEY = "position_key";

    public static final String TUTORIAL_DAILYLUCK = "tutorial_dailyluck";

    public static final String OVERLAY_LAYOUT = "overlay_layout";

    public static final int CAMERA_REQUEST = 111;

    /**
     * AppRater uses this both as its preferences file name and as its log tag.
     */
    public static final String APPRATER = "AppRater";


    public static final String LATER = "later";

    /**
     * The stored key differs from the constant's name; the key strings are what persist, so
     * changing a value loses previously saved preferences.
     */
    public static final String NO_THANKS = "dont_show_again";

    public static final String RATED = "rated";

    public final static String LAUNCH_COUNT = "launch_count";

    /**
     * Throwing here blocks instantiation even through reflection, keeping the class a holder of
     * static constants only.
     */
    private Constants() {
        throw new AssertionError();
    }

    public static final String WIZZ_STRING = "/Wizz ";
    public static final Long TIMESTAMP_LOCK_SCREEN = 14200657620000L;

    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds

    private static final int UPDATE_INTERVAL_IN_SECONDS = 720;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 120;
    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

}
