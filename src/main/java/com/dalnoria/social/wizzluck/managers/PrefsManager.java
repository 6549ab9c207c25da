/*
 * Persists the user's profile image URL, profile JSON and access token in the private
 * "wizz_luck_prefs" SharedPreferences file. Writes use apply, so they are asynchronous. Getters
 * return null for a key never written, and getUser parses the stored JSON into FBUser with the
 * injected Gson.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnoria.social.wizzluck.model.FBUser;
import com.google.gson.Gson;
import com.google.inject.Inject;

public class PrefsManager {

    SharedPreferences prefs;
    Gson gson;

    @Inject
    public PrefsManager(
        Context context,
        Gson gson
    ) {

        prefs = context.getSharedPreferences("wizz_luck_prefs", Context.MODE_PRIVATE);
        this.gson = gson;

    }

    public void setUserImageUrl(String profileImageUrl) {
        prefs.edit().putString("user_profile_image_url", profileImageUrl).apply();
    }

    public String getUserImageUrl() {
        return prefs.getString("user_profile_image_url", null);
    }

    public boolean isUserImageUrlEmpty() {

        return getUserImageUrl() == null || getUserImageUrl().isEmpty();

    }
    /**
     * Null or empty JSON is ignored, so an already stored user is kept.
     */
    public void setUser(String userJson) {
        if (userJson != null && !userJson.isEmpty()) {
            prefs.edit().putString("user_profile", userJson).apply();
        }
    }

    public FBUser getUser() {
        String userJson = prefs.getString("user_profile", null);
        return userJson != null ? gson.fromJson(userJson , FBUser.class) : null;
    }

    public String getAccessToken() {
        return prefs.getString("access_token_wizz", null);
    }

    public void setAccessToken(String token) {
        // Only null is ignored; an empty token is stored.
        if (token != null) {
            prefs.edit().putString("access_token_wizz", token).apply();
        }
    }
}
