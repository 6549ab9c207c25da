/*
 * Runs one server request off the main thread as a support-library loader and yields its JSON
 * reply. The constructor fixes an action, a token and optional params. loadInBackground picks the
 * RequestManager method matching the action and passes the token and params straight through. A
 * non-null result is stored, and onStartLoading hands it back on later starts instead of
 * reloading. A null result leaves nothing stored, so the next start sends the request again.
 */
package com.dalnoria.social.wizzluck.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.utils.Action;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestLoader extends AsyncTaskLoader<JSONObject> {

    /**
     * Each loader builds its own RequestManager from the application instance, not from the
     * context given to the loader.
     */
    private final RequestManager requestManager = new RequestManager(WLApplication.getInstance());

    private JSONObject mJSONObject = null;
    private String mToken = null;
    private Action mAction = null;
    /**
     * Null when the three-argument constructor is used; the RequestManager methods then receive
     * null params.
     */
    private HashMap<String, String> mParams = null;

    public RequestLoader(Context context, Action action, String token, HashMap<String, String> params) {
        super(context);
        mAction = action;
        mToken = token;
        mParams = params;
    }

    public RequestLoader(Context context, Action action, String token) {
        this(context, action, token, null);
    }

    @Override
    public JSONObject loadInBackground() {
        JSONObject target = null;

        // Switching on a null action throws NullPointerException. An action with no case here
        // leaves target null, so the loader returns null and caches nothing.
        switch (mAction) {
            case loginAccount:
                target = requestManager.loginAccount(mToken, mParams);
                break;
            case userProfile:
                target = requestManager.getUserProfile(mToken, mParams);
                break;
            case getConversations:
                target = requestManager.getConversations(mToken, mParams);
                break;
            case saveProfile:
                target = requestManager.saveProfile(mToken, mParams);
                break;
            case setFilters:
                target = requestManager.setFilters(mToken, mParams);
                break;
            case setLocation:
                target = requestManager.setLocation(mToken, mParams);
                break;
            case loadNearby:
                target = requestManager.loadNearby(mToken, mParams);
                break;
            case loaderDaily:
                target = requestManager.loadDaily(mToken, mParams);
                break;
            case loadWomanWizzlist:
                target = requestManager.loadWomanWizzlist(mToken, mParams);
                break;
            case readMessage:
                target = requestManager.readMessage(mToken, mParams);
                break;
            case inviteFriend:
                target = requestManager.friend(mToken, mParams);
                break;
            case addUserWishList:
                target = requestManager.addToWishList(mToken, mParams);
                break;
            case sendMessage:
                target = requestManager.sendMessage(mToken, mParams);
                break;
            case deleteMessage:
                target = requestManager.deleteMessage(mToken, mParams);
                break;
            case blockUser:
                target = requestManager.blockUser(mToken, mParams);
                break;
            case reportUser:
                target = requestManager.reportUser(mToken, mParams);
                break;
            case searchUser:
                target = requestManager.searchUser(mToken, mParams);
                break;
            case deleteAccount:
                target = requestManager.deleteAccountNew(mToken, mParams);
                break;
            case uploadPhoto:
                target = requestManager.uploadPhoto(mToken, mParams);
                break;
            case deletePhoto:
                target = requestManager.deletePhoto(mToken, mParams);
                break;
        }
        // Kept, so that a later start delivers it instead of sending the request again.
        mJSONObject = target;
        return target;
    }

    @Override
    protected void onStartLoading() {
        // mJSONObject is set only in loadInBackground, so a null reply from a failed or unhandled
        // request leads to a fresh forceLoad on every start.
        if (mJSONObject != null) {
            deliverResult(mJSONObject);
        } else {
            forceLoad();
        }
    }

}
