/*
 * Refreshes the current user's profile from the server into the Me singleton. When offline,
 * updateProfile only shows a toast. Otherwise an AsyncTask runs SupportRequestLoader for
 * Action.userProfile with Me's token on a background thread, and onPostExecute stores the first
 * entry of the returned array in Me and posts OnProfileUpdatedEvent. isProfileleInUpdate is set
 * when the task starts and cleared when it ends.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.events.OnProfileUpdatedEvent;
import com.dalnoria.social.wizzluck.loader.SupportRequestLoader;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.Network;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ProfileManager {

	@Inject
	SettingsManager settingsManager;

	private Me me = Me.getInstance();

	private static final String TAG = "ProfileManager";
	Context context;
	private boolean isProfileleInUpdate = false;

	@Inject
	public ProfileManager(
			Context context
	){

		this.context = context;

	}

	public void updateProfile(){

		// The context is cast to Activity, so the injected Context must be an Activity or this
		// throws ClassCastException.
		if(!Network.isNetworkAvailable((Activity) context)) {

			showToast(context.getResources().getString(R.string.no_network));

		} else {

			if (!isProfileleInUpdate) {
				isProfileleInUpdate = true;
			}

			if (isProfileleInUpdate) {

				new AsyncTask<Integer, Void, JSONObject>() {

					@Override
					protected JSONObject doInBackground(Integer... params) {

						SupportRequestLoader loader = new SupportRequestLoader(context, Action.userProfile, me.getToken(), null);

						return loader.loadInBackground();

					}

					@Override
					protected void onPostExecute(JSONObject jsonObject) {
						isProfileleInUpdate = false;
						// success must be the integer 1; optInt yields 0 when the key is missing,
						// so such replies are dropped without an event.
						if (jsonObject != null && jsonObject.optInt("success", 0) == 1) {
							try {
								if (jsonObject.has("result")) {
									// Only the first element is kept. A missing or non-array value
									// throws and is logged below, and no event goes out.
									me.setJson(jsonObject.optJSONArray("result").get(0).toString());
								} else if (jsonObject.has("results")) {
									// getJSONArray throws when the value is not an array; the
									// catch below logs it.
									me.setJson(jsonObject.getJSONArray("results").get(0).toString());
								}
								EventBus.getDefault().post(new OnProfileUpdatedEvent());
							} catch (Exception ex) {
								Log.e(TAG, ex.toString());
							}
						}
					}
				}.execute();
			}
		}

	}

	private void showToast(String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

}
