/*
 * Follows the same loader pattern as RequestLoader, but only for the login, sign-up, pseudo check
 * and user profile requests. It runs these off the main thread through its own RequestManager. A
 * non-null reply is kept and delivered again on later starts; a null one is not kept, so the
 * request is sent again.
 */
package com.dalnoria.social.wizzluck.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.utils.Action;

import java.util.HashMap;

import org.json.JSONObject;

public class SupportRequestLoader extends AsyncTaskLoader<JSONObject> {
	private static final String TAG = "com.dalnoria.social.wizzluck.loader.RequestLoader";
	private final RequestManager mRequestManager = new RequestManager(WLApplication.getInstance());

	private JSONObject mJSONObject = null;
	private String mToken = null;
	private Action mAction = null;
	private HashMap<String, String> mParams = null;

	public SupportRequestLoader(Context context, Action action, String token, HashMap<String, String> params) {
		super(context);
		mAction = action;
		mToken = token;
		mParams = params;
	}

    public SupportRequestLoader(Context context, Action action, String token) {
		// Params stay null for this constructor and reach the RequestManager methods as null.
		this(context, action, token, null);
	}

	@Override
	public JSONObject loadInBackground() {
        JSONObject target = null;

        // Any other action leaves target null, which is returned and not cached; a null action
        // throws NullPointerException here.
        switch (mAction) {
            case loginAccount:
                target = mRequestManager.loginAccount(mToken, mParams);
                break;
            case signUp:
                target = mRequestManager.signUp(mToken, mParams);
                break;
            case checkPseudo:
                target = mRequestManager.checkPseudo(mToken, mParams);
                break;
            case userProfile:
                target = mRequestManager.getUserProfile(mToken, mParams);
                break;
        }
        // Kept, so that a later start delivers it instead of sending the request again.
        mJSONObject = target;
        return target;
	}

	@Override
	protected void onStartLoading() {
		if (mJSONObject != null) {
			deliverResult(mJSONObject);
		} else {
			forceLoad();
		}
	}

}
