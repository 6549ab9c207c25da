/*
 * Shows another user's profile: photos, name, location, university, about text, last-active time
 * and the action buttons. Filling the text and managing the action area is handed to a
 * UserProfileViewBinder, which is created in onViewCreated, registered in onResume and
 * unregistered in onStop. Setting up the profile also reports the visit to the server through
 * RequestManager.sendViewedProfile. The profile is supplied only through newInstance.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.OnUIChangeCallback;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.ImagePagerAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.model.BaseUserProfile;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.ui.ChangedStateOverlayButton;
import com.dalnoria.social.wizzluck.utils.UserProfileViewBinder;
import com.google.inject.Inject;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class PublicProfileFragment extends RoboFragment implements OnUIChangeCallback {

    public static final String TAG = PublicProfileFragment.class.getSimpleName();

    @InjectView(R.id.pager_indicator)
    CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.pager_photos)
    ViewPager imagePager;
    @InjectView(R.id.tv_user_name)
    TextView tvUserName;
    @InjectView(R.id.tv_location)
    TextView tvLocation;
    @InjectView(R.id.tv_university)
    TextView tvUniversity;
    @InjectView(R.id.tv_about)
    TextView tvAbout;
    @InjectView(R.id.tv_last_active)
    TextView tvLastActive;
    @InjectView(R.id.arrow_back)
    ImageView arrowBack;
    @InjectView(R.id.remove_button)
    LinearLayout removeButton;
    @InjectView(R.id.profile_action_buttons_layout)
    RelativeLayout profileActionButtonsLayout;
    @InjectView(R.id.chat_button_layout)
    LinearLayout chatButtonLayout;
    @InjectView(R.id.chat_button)
    ChangedStateOverlayButton changedStateButton;

    @Inject
    IntentManager intentManager;
    @Inject
    Me me;
    @Inject
    RequestManager requestManager;

    /**
     * Set only by newInstance and not saved in arguments, so when it is null setupProfile leaves
     * the screen empty.
     */
    private BaseUserProfile profile;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * onResume and onStop call into it, which works because onViewCreated, where it is created,
     * always runs before them.
     */
    UserProfileViewBinder userProfileViewBinder;


    public static PublicProfileFragment newInstance(BaseUserProfile profile) {
        PublicProfileFragment fragment = new PublicProfileFragment();
        fragment.profile = profile;
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        userProfileViewBinder.register();
    }


    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
    }


    @Override
    public void onStop() {
        super.onStop();
        userProfileViewBinder.unregister();
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_profile, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before setupProfile, which relies on it.
        userProfileViewBinder = new UserProfileViewBinder(getActivity());

        setupActionBarTitle();
        setupListeners();
        setupProfile();
    }


    private void setupProfile() {
        if (profile != null) {
            // The binder receives the profile, the action buttons layout and this fragment as its
            // OnUIChangeCallback, and then fills each text view.
            userProfileViewBinder.init(profile, profileActionButtonsLayout, false, this);
            userProfileViewBinder.fillUserName(tvUserName);
            userProfileViewBinder.fillLocation(tvLocation);
            userProfileViewBinder.fillUniversity(tvUniversity);
            userProfileViewBinder.fillDescription(tvAbout);
            userProfileViewBinder.fillLastActive(tvLastActive);
            setupImagesProfile();
            changedStateButton.setIsLikeButton(profile.getIsMale(), false);
            // The visit is reported only when an account model exists, using its id as a string.
            // Returning from the back stack recreates the view and runs this again, so each return
            // reports another visit.
            if(profile.getUserAccountModel() != null) {
                requestManager.sendViewedProfile(String.valueOf(profile.getUserAccountModel().getId()));
            }
        }
    }


    private BaseUserProfile initProfile() {
        return profile;
    }


    /**
     * With an empty album the pager gets a one-entry list holding the main picture's URL, or null
     * if there is no main picture. The indicator check still uses the album size, so an album of
     * size 0 keeps the indicator, bound to a one-page pager.
     */
    private void setupImagesProfile() {
        if (profile != null) {
            if (profile.getProfilePictureAlbumUrls().size() == 0) {
                List<String> list = new ArrayList<>();
                list.add(profile.getProfilePicture() != null ? profile.getProfilePicture().getUrl() : null);
                imagePagerAdapter = new ImagePagerAdapter(getContext(), list, intentManager);
            } else {
                imagePagerAdapter = new ImagePagerAdapter(getContext(), profile.getProfilePictureAlbumUrls(), intentManager);
            }
            imagePager.setAdapter(imagePagerAdapter);

            if (profile.getProfilePictureAlbumUrls().size() != 1) {
                setupImagePager();
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }
        }
    }


    private void setupImagePager() {
        circlePageIndicator.setViewPager(imagePager);
    }


    private void setupListeners() {
        removeButton.setOnClickListener(clickRemoveListener);
        chatButtonLayout.setOnClickListener(clickChatListener);
        arrowBack.setOnClickListener(clickBackListener);
    }


    /**
     * Runs only when the host is a MainActivity. It sets the title and turns the drawer toggle
     * off.
     */
    private void setupActionBarTitle() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setActionBarTitle(getString(R.string.profile_title));
            activity.switchNavigationDrawerToggle(false);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_profile_menu, menu);
    }


    /**
     * The action_earth item casts the host to MainActivity without a check. Any other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.action_earth:
                ((MainActivity) getActivity()).showNotificationFragment();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }


    /**
     * Linked to the arrow_back view by setupListeners and hands back navigation to the activity.
     */
    private View.OnClickListener clickBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };


    private View.OnClickListener clickRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    private View.OnClickListener clickChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    @Override
    public void onUIChange(ActionType actionType, UserProfile profile) {

    }
}
