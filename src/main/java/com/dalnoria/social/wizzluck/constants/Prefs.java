/*
 * Preference file name plus the keys under which the access token, user profile and profile image
 * URL are stored.
 */
package com.dalnoria.social.wizzluck.constants;

public final class Prefs {

    public static final String ACCESS_TOKEN="access_token_wizz";
    public static final String PREFS_NAME = "wizz_luck_prefs";
    public static final String USER_PROFILE = "user_profile";
    public static final String USER_PROFILE_IMAGE_URL = "user_profile_image_url";
}
