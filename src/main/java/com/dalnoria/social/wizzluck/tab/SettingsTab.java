/*
 * Settings screen that edits the shared Me profile's search filter and app preferences, and ends
 * the session on logout or account deletion. onCreate starts the Facebook SDK and sets the custom
 * action bar. onCreateView makes sure a Filter exists, then finds the views, attaches listeners
 * and fills them from the stored values. Every listener writes straight into Me or its filter.
 * Deletion goes from a confirm dialog to a loader request, then to a wait dialog, then to
 * onLoadFinished. A successful delete and a Facebook logout both lead to cleanSession.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.InitActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.RangeSeekBar;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

public class SettingsTab extends TrackedFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	private Filter mFilter;
	private Switch viewBlocked, interestedPlusMale, interestedPlusFemale, visible, playSound;
	private TextView ageMin, ageMax, deleteAccount, mFeedBack, share, version;
	private Me me = Me.getInstance();
	private ChatXmppSmack mChatXmppSmack = ChatXmppSmack.getInstance();
	private static final String TAG = "SettingsTab";
	/**
	 * Loader id for the delete request; it is the only id onCreateLoader and onLoadFinished
	 * handle.
	 */
	private static final int LOADER_DELETE = 666;
	private RangeSeekBar<Integer> seekBar;
	/**
	 * Wait dialog opened by deleteAccount and kept here so onLoadFinished can dismiss it.
	 */
	private AlertDialog mAlertWizzList;
	/**
	 * Name of the private preferences file whose link and check flags cleanSession resets.
	 */
	static private final String PROFILE_APP = "PROFILE_APP";
	private LoginButton loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the SDK is ready when AccessToken, Profile and LoginButton
		// are used there.
		FacebookSdk.sdkInitialize(getActivity());
		Activity activity = getActivity();
		if(activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if(actionBar != null)
			{
				actionBar.setCustomView(R.layout.layout_action_bar);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowHomeEnabled(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_settings_tab, container, false);
		if (rootView == null)
		{
			Log.d(TAG, "rootView is null");
			rootView = null;
		}
		else 
		{
			initFacebookLogout(rootView);
			// The listeners and setFilters all dereference getFilterMe, so a missing filter is
			// replaced with a new one and stored back on the profile.
			mFilter = me.getProfile().getFilterMe();
			if (mFilter == null)
			{
				mFilter = new Filter();
				me.getProfile().setFilterMe(mFilter);
			}
			getUI(rootView);
			// Listeners are attached before values are filled in. Each setChecked that changes a
			// switch therefore fires its listener, which writes the same value back into Me.
			setListeners();
			setFilters();
		}
		return rootView;
	}
	
	private void initFacebookLogout(View rootView) {
		loginButton = (LoginButton) rootView.findViewById(R.id.authButton);
		// The tracker is only registered when both a token and a profile exist. Otherwise only an
		// error is logged, and a logout from the button does not end the session here.
		if(AccessToken.getCurrentAccessToken() != null) {
			if (Profile.getCurrentProfile() != null) {
				AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
			         @Override
			         protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
			             // A null new token means the user logged out. Chat is disconnected only
			             // if connected, and cleanSession needs an attached activity.
			             if (currentAccessToken == null) {
			            	 LoginManager.getInstance().logOut();
			            	 if(mChatXmppSmack.getConnected())
			            		 mChatXmppSmack.disconnect();
			            	 if(getActivity() != null)
			            		 cleanSession();
			             }
			             // Tracking stops after the first token change of any kind, logout or not.
			             this.stopTracking();
			          }
				};
				accessTokenTracker.startTracking();
			} else {
				Log.e(TAG, "getCurrentProfile == null");
			}
		} else {
			Log.e(TAG, "getCurrentAccessToken == null");
		}
	}

	private void getUI(View view)
	{
		ageMin = (TextView) view.findViewById(R.id.ageFrom);
		ageMax = (TextView) view.findViewById(R.id.ageTo);
		share = (TextView) view.findViewById(R.id.share_app);
		// Age slider limits are 18 to 55. The slider is created in code and inserted as the second
		// child of the age container, after its first view.
		seekBar = new RangeSeekBar<Integer>(18, 55, getActivity());
		seekBar.setNotifyWhileDragging(true);
	    LinearLayout layoutSettings = (LinearLayout)view.findViewById(R.id.age_container);
	    layoutSettings.addView(seekBar, 1);
		interestedPlusMale = (Switch) view.findViewById(R.id.interested_plus_male);
		interestedPlusFemale = (Switch) view.findViewById(R.id.interested_plus_female);
		viewBlocked = (Switch) view.findViewById(R.id.view_block_people);
		playSound = (Switch) view.findViewById(R.id.play_sound);
		visible = (Switch) view.findViewById(R.id.visible_on_radar);
		deleteAccount = (TextView) view.findViewById(R.id.delete_account);
		version = (TextView) view.findViewById(R.id.version);
		try {
			// Shown as "Version : name (code)"; the text is left empty if the package cannot be
			// found.
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version.setText("Version : " + pi.versionName + " (" + pi.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
			version.setText("");
		}
		mFeedBack = (TextView) view.findViewById(R.id.feedback);
		mFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forms.example/feedback"));
				startActivity(browserIntent);
			}
		});
	}

	private void setFilters()
	{
		// Only the outer bounds are clamped, e.g. a stored range 16–60 becomes 18–55. A min above
		// 55 or a max below 18 is left as is.
		if (mFilter.getAgeMin() < 18)
			mFilter.setAgeMin(18);
		if (mFilter.getAgeMax() > 55)
			mFilter.setAgeMax(55);
		ageMin.setText(Integer.toString(mFilter.getAgeMin()));
		// The top age shows as "55+" since the slider cannot go higher.
		ageMax.setText(Integer.toString(mFilter.getAgeMax())  + ((mFilter.getAgeMax() >= 55) ? "+" : ""));
		seekBar.setSelectedMinValue(mFilter.getAgeMin());
		seekBar.setSelectedMaxValue(mFilter.getAgeMax());
		interestedPlusMale.setChecked(mFilter.getInterestedPlusMale());
		interestedPlusFemale.setChecked(mFilter.getInterestedPlusFemale());
		viewBlocked.setChecked(me.getViewBlocked());
		playSound.setChecked(me.getPlaySound());
		// The radar visibility switch is only offered to non-male profiles; for male profiles it
		// is hidden and its listener never fires.
		if (!me.getProfile().getIsMale())
			visible.setChecked(mFilter.getVisible());
		else
			visible.setVisibility(View.GONE);
	}

	private void showToast(String msg)
	{
		if (getActivity() != null)
		{
			Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void setListeners()
	{
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// Keep a minimum gap between the two ages
				if ((maxValue - minValue >= 8))
				{
				    // Example: dragging to 30–36 gives a gap of 6, so the filter keeps its old
				    // ages and the labels and thumbs below are reset to them.
				    me.getProfile().getFilterMe().setAgeMin(minValue);
			    	me.getProfile().getFilterMe().setAgeMax(maxValue);
				}
				// Labels and thumbs are always refreshed from the filter rather than from the
				// dragged values, so a rejected move snaps back.
				ageMin.setText(Integer.toString(me.getProfile().getFilterMe().getAgeMin()));
				ageMax.setText(Integer.toString(me.getProfile().getFilterMe().getAgeMax()) + ((me.getProfile().getFilterMe().getAgeMax() >= 55) ? "+" : ""));
				seekBar.setSelectedMinValue(me.getProfile().getFilterMe().getAgeMin());
				seekBar.setSelectedMaxValue(me.getProfile().getFilterMe().getAgeMax());
			}
		});

		interestedPlusMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Filter changes only touch the in-memory profile object; nothing here sends or
				// saves them.
				me.getProfile().getFilterMe().setInterestedPlusMale(isChecked);
			}
		});

		interestedPlusFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				me.getProfile().getFilterMe().setInterestedPlusFemale(isChecked);
			}
		});

		viewBlocked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				me.setViewBlocked(isChecked);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = getResources().getString(R.string.share_application);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "WizzLuck");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				// Plain-text share with a subject, offered through a chooser so the user picks the
				// target app.
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.abc_shareactionprovider_share_with)));
			} 
		});

		deleteAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
					alert.setTitle(getResources().getString(R.string.delete_account));
					alert.setMessage(mainActivity.getResources().getString(R.string.really_delete_account));
					// Only the Yes button starts deletion; No has an empty handler, and the dialog
					// just closes.
					alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteAccount();
						}
					});
					alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			} 
		});
		playSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				me.setPlaySound(isChecked);
			}
		});
		
		visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				me.getProfile().getFilterMe().setVisible(isChecked);
			}
		});
	}

	private void deleteAccount()
	{
		LoaderManager loaderManager = getLoaderManager();
		if(loaderManager != null)
		{
			// restartLoader discards any earlier delete loader, so each confirm sends a fresh
			// request instead of reusing an old result.
			loaderManager.restartLoader(LOADER_DELETE, null, this);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.wait));
			builder.setView(new ProgressBar(getActivity()));
			// The wait dialog can be cancelled by the user; the request keeps running and its
			// result is still handled.
			builder.setCancelable(true);
			mAlertWizzList = builder.create();
			mAlertWizzList.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {		
		super.onPause();
	}

	@Override	
	public void onDestroy() {
		super.onDestroy();
	}    

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		RequestLoader requestLoader = null;
		switch(id)
		{
		case LOADER_DELETE :
			// The delete request carries Me's current token. Any other id falls through and
			// returns null.
			requestLoader = new RequestLoader(getActivity(), Action.deleteAccount, me.getToken(), null);
			break;
		}
		return requestLoader;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
		// A null result returns before the wait dialog is dismissed.
		if (data == null || loader == null)
			return;
		switch(loader.getId())
		{
		case LOADER_DELETE :

			Log.d("DELETE_ACCOUNT", data.toString());

			// A missing "success" key counts as 0, so only an explicit 1 is treated as deleted.
			if (data.optInt("success", 0) == 1)
			{
				showToast(getResources().getString(R.string.account_deleted));
				// The session ends as on logout, so no screen stays open on a deleted account;
				// LoginActivity ends the Facebook session when it opens.
				cleanSession();
			}
			else
			{
				showToast(getResources().getString(R.string.server_unavailable));
			}
			// Dismissed after either outcome. In the success case cleanSession has already started
			// the next screen and finished the activity.
			mAlertWizzList.dismiss();
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}
	
	private void cleanSession() {
		// Clears conversations and the token in memory, resets the stored flags, opens
		// InitActivity, disconnects chat and finishes this activity. It needs an attached
		// MainActivity, because both getActivity calls and the cast assume one.
		me.clearConversations();
		me.setToken(null);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PROFILE_APP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("LINKED", false);
		editor.putInt("check_picture_profile", 0);
		editor.putInt("check_profile", 0);
		editor.putInt("check_profile_list", 0);
		editor.putInt("check_radar", 0);
		editor.putInt("check_nearby", 0);
		// commit writes synchronously, so the reset flags are on disk before InitActivity starts
		// and reads them.
		editor.commit();
		MainActivity activity = (MainActivity) getActivity();
    	Intent main = new Intent(activity, InitActivity.class);
		startActivity(main);
		mChatXmppSmack.disconnect();
		// Finishing removes the main screen from the back stack, so Back cannot return to the
		// ended session.
		getActivity().finish();
	}


}
