package com.dalnoria.social.wizzluck.loader;

import android.content.Context;
import android.util.Log;

import com.dalnoria.social.wizzluck.OnDataLoadedCallback;
import com.dalnoria.social.wizzluck.api.ViewProfilesAPI;
import com.dalnoria.social.wizzluck.constants.Api;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.managers.ProfileViewsManager;
import com.dalnoria.social.wizzluck.managers.SettingsManager;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;
import roboguice.RoboGuice;

/**
 * Blocking client of the server's JSON API at Api.CURRENT_SERVER, called off the UI thread. Each
 * call sends its params as form fields (as the query string for GET; null values are left out)
 * with the token in an "Authorization: Token" header, and returns the reply parsed as JSON, or
 * null when the server can't be reached or does not answer JSON.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";

    @Inject
    ViewProfilesAPI viewProfilesAPI;
    @Inject
    SettingsManager settingsManager;
    @Inject
    WizzChatManager chatManager;
    @Inject
    ProfileViewsManager profileViewsManager;

    /**
     * Callers mostly create it with new, so it fills its own injected fields.
     */
    @Inject
    public RequestManager(Context context) {
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }

    /**
     * The token is the Facebook access token; the reply carries the session token.
     */
    public JSONObject loginAccount(String token, HashMap<String, String> params) {
        return request("POST", "/login/", token, params);
    }

    public JSONObject signUp(String token, HashMap<String, String> params) {
        return request("POST", "/signup/", token, params);
    }

    public JSONObject checkPseudo(String token, HashMap<String, String> params) {
        return request("GET", "/checkPseudo/", token, params);
    }

    public JSONObject getUserProfile(String token, HashMap<String, String> params) {
        return request("GET", "/me/profile/", token, params);
    }

    public JSONObject getUserProfileByUsername(String token, HashMap<String, String> params) {
        return request("GET", "/profile/", token, params);
    }

    public JSONObject getConversations(String token, HashMap<String, String> params) {
        return request("GET", "/me/conversations/", token, params);
    }

    /**
     * Callers pass no params: the profile held by Me is sent whole, as JSON in "profile".
     */
    public JSONObject saveProfile(String token, HashMap<String, String> params) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("profile", Me.getInstance().getJson());
        return request("PUT", "/me/profile/", token, data);
    }

    public JSONObject setFilters(String token, HashMap<String, String> params) {
        return request("PUT", "/setFilters/", token, params);
    }

    public JSONObject setLocation(String token, HashMap<String, String> params) {
        return request("POST", "/me/location/", token, params);
    }

    public JSONObject loadNearby(String token, HashMap<String, String> params) {
        return request("POST", "/me/nearby/", token, params);
    }

    public JSONObject loadDaily(String token, HashMap<String, String> params) {
        return request("GET", "/me/meetings/", token, params);
    }

    public JSONObject loadWomanWizzlist(String token, HashMap<String, String> params) {
        return request("GET", "/me/wizzlist/", token, params);
    }

    public JSONObject readMessage(String token, HashMap<String, String> params) {
        return request("POST", "/me/conversations/read/", token, params);
    }

    public JSONObject friend(String token, HashMap<String, String> params) {
        return request("POST", "/me/invite/", token, params);
    }

    public JSONObject addToWishList(String token, HashMap<String, String> params) {
        return request("POST", "/me/wishlist/", token, params);
    }

    /**
     * Notifies a peer who is offline of a chat message (REQUEST, NAME, MESSAGE).
     */
    public JSONObject sendMessage(String token, HashMap<String, String> params) {
        return request("POST", "/me/push/", token, params);
    }

    public JSONObject deleteMessage(String token, HashMap<String, String> params) {
        return request("POST", "/me/conversations/delete/", token, params);
    }

    /**
     * Blocking goes through the zap list, as removing a user does.
     */
    public JSONObject blockUser(String token, HashMap<String, String> params) {
        return request("PUT", "/me/zaplist/", token, params);
    }

    public JSONObject reportUser(String token, HashMap<String, String> params) {
        return request("POST", "/me/report/", token, params);
    }

    public JSONObject searchUser(String token, HashMap<String, String> params) {
        return request("GET", "/search/", token, params);
    }

    public JSONObject deleteAccountNew(String token, HashMap<String, String> params) {
        return request("POST", "/me/delete/", token, params);
    }

    public JSONObject uploadPhoto(String token, HashMap<String, String> params) {
        return request("POST", "/me/photo/", token, params);
    }

    public JSONObject deletePhoto(String token, HashMap<String, String> params) {
        return request("POST", "/me/photo/delete/", token, params);
    }

    /**
     * gender is "M" or "F", language "en" or "fr"; the reply carries "sentence".
     */
    public JSONObject getRandomSentence(String token, String gender, String language) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        params.put("lang", language);
        return request("GET", "/sentence/", token, params);
    }

    /**
     * Records that the user viewed the profile; the reply is not read.
     */
    public void sendViewedProfile(String profileId) {
        viewProfilesAPI.sendViewedProfile(profileId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * Loads who viewed the user's profile, keeps it in ProfileViewsManager and hands it to the
     * callback on the main thread.
     */
    public void getViewProfiles(final OnDataLoadedCallback callback) {
        viewProfilesAPI.getViewProfiles().enqueue(new Callback<ViewsProfile>() {
            @Override
            public void onResponse(Response<ViewsProfile> response, Retrofit retrofit) {
                if (response.code() == 200 && response.body() != null) {
                    profileViewsManager.setViewsProfile(response.body());
                    callback.onSuccess(response.body());
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFail();
            }
        });
    }

    /**
     * An error status still returns its JSON body, since the server explains errors there.
     */
    private JSONObject request(String method, String path, String token, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            boolean get = "GET".equals(method);
            connection = (HttpURLConnection) new URL(Api.CURRENT_SERVER + path
                    + (get && form.length() > 0 ? "?" + form : "")).openConnection();
            connection.setConnectTimeout((int) Api.HTTP_TIMEOUT);
            connection.setReadTimeout((int) Api.HTTP_TIMEOUT);
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, method + " " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
