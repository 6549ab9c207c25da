/*
 * Shows the signed-in user's own profile (name with age, education, about text, photo pager and a
 * count of profile views) and lets them open the editor or the list of people who viewed them.
 * After the view is created it shows the edit-icon tutorial, sets the title, wires listeners, then
 * resolves a profile through initProfile and fills the views. While resumed it listens on the
 * default EventBus: an update event clears the profile and repeats the resolution, and a
 * user-removed event pops the back stack. Filling the views also asks RequestManager for the
 * viewer list to refresh the count. The views button fetches that list directly when the gate
 * passes, and otherwise offers a credit charge that ends in the same fetch.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.OnDataLoadedCallback;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.ImagePagerAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.events.OnProfileUpdatedEvent;
import com.dalnoria.social.wizzluck.events.OnUserRemovedEvent;
import com.dalnoria.social.wizzluck.interfaces.OnDataLoadedResultCallback;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.CreditsManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.ProfileManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.model.BaseModel;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.Network;
import com.google.inject.Inject;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileFragment extends RoboFragment {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    @InjectView(R.id.pager_indicator)
    CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.pager_photos)
    ViewPager imagePager;
    @InjectView(R.id.tv_user_name)
    TextView tvUserName;
    @InjectView(R.id.tv_university)
    TextView tvUniversity;
    @InjectView(R.id.tv_about)
    TextView tvAbout;
    @InjectView(R.id.iv_edit_profile)
    ImageView ivEditProfile;
    @InjectView(R.id.tv_count_views)
    TextView tvCountViews;
    @InjectView(R.id.btn_views)
    View btnViews;

    @Inject
    IntentManager intentManager;
    @Inject
    CreditsManager creditsManager;
    @Inject
    RequestManager requestManager;
    @Inject
    ProfileManager profileManager;
    @Inject
    private TutorialManager tutorialManager;
    /**
     * Used by initProfile and the list callback; the gate and the credit charge read profileMe
     * instead.
     */
    @Inject
    Me me;

    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Registered in onResume and unregistered in onStop, so events reach this fragment only
     * between those calls.
     */
    private EventBus eventBus = EventBus.getDefault();
    private Me profileMe = Me.getInstance();
    /**
     * Set by newInstance or by initProfile, and reset to null by the profile-updated event so the
     * next resolution starts over.
     */
    private UserProfile profile = null;


    /**
     * The profile goes into a field, not the arguments Bundle, so a fragment the system recreates
     * starts with null and initProfile falls back to Me.
     */
    public static ProfileFragment newInstance(UserProfile profile) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.profile = profile;
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart and cleared in onStop, so the profile menu appears only while this
        // fragment is started.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, and greenrobot EventBus throws if the same
        // subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        profileManager.updateProfile();
    }


    @Override
    public void onStop() {
        super.onStop();
        // This happens in onStop rather than onPause, so events posted while the fragment is
        // paused but still visible are still handled.
        eventBus.unregister(this);
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout parameters from the XML are not applied.
        return inflater.inflate(R.layout.fragment_profile, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboGuice fills the @InjectView fields in this super call, so every step below needs it
        // to run first.
        super.onViewCreated(view, savedInstanceState);
        showTutorial();
        setupActionBarTitle();
        setupListeners();
        setupProfile(initProfile());
    }


    public void onEvent(OnUserRemovedEvent event) {
        closefragment();
    }


    /**
     * The profile fetched by updateProfile in onResume replaces the one shown.
     */
    public void onEvent(OnProfileUpdatedEvent event) {
        profile = null;
        setupProfile(initProfile());
    }


    private void closefragment() {
        getActivity().getFragmentManager().popBackStack();
    }


    private void showTutorial() {
        tutorialManager.showTutorialIfNeeded(TutorialTypes.MY_PROFILE, ivEditProfile);
    }


    /**
     * With a null profile nothing is touched and no request is sent. The name line is the first
     * name, a comma and the age, for example "…, 24" for age 24.
     */
    private void setupProfile(UserProfile profile) {
        if (profile != null) {
            tvUserName.setText(String.format(Locale.getDefault(), "%s, %d", profile.getFirstName(), profile.getAge()));

            tvAbout.setText(this.profile.getDescription());
            setupImagesProfile();

            // Education counts only when it is non-null, non-empty and not the literal text
            // "null", so an education of "null" shows an empty line.
            String university = "";
            if (profile.getEducation() != null && !profile.getEducation().isEmpty() &&
                    !"null".equals(profile.getEducation())) {
                university = profile.getEducation();
            }
            tvUniversity.setText(university);

            // The profile's own count is shown at once; the request below may replace it with the
            // server total.
            tvCountViews.setText(getResources().getQuantityString(R.plurals.views_value, profile.getViewsCount(), profile.getViewsCount()));
            requestManager.getViewProfiles(onViewsProfileLoaded);
        }
    }


    /**
     * Tries each source in turn until one gives a profile: the field, then Me's temporary profile,
     * then Me's stored profile after copying in the singleton's profile, and finally a reload.
     * When the reload branch runs, this call still returns null, so setupProfile draws nothing on
     * this pass.
     */
    private UserProfile initProfile() {
        if (this.profile == null) {
            this.profile = me.getTmpProfile();
        }

        if (this.profile == null) {
            me.setProfile(Me.getInstance().getProfile());
        }

        if (this.profile == null) {
            this.profile = me.getProfile();
        }

        if(this.profile == null) {
            me.reloadProfile(getActivity());
        }

        return profile;
    }


    /**
     * The indicator is hidden only when there is exactly one picture; for zero or several it is
     * bound to the pager. The URL list must not be null.
     */
    private void setupImagesProfile() {
        if (profile != null) {
            imagePagerAdapter = new ImagePagerAdapter(getContext(), profile.getProfilePictureAlbumUrls(), intentManager);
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
        ivEditProfile.setOnClickListener(clickEditProfileListener);
        btnViews.setOnClickListener(clickViewsListener);
    }


    /**
     * Runs only when the host is a MainActivity. It sets the title and turns the drawer toggle off
     * for this screen.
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


    private View.OnClickListener clickBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };


    /**
     * The options menu is rebuilt after switching, so the new screen can set its own items.
     */
    private View.OnClickListener clickEditProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.displayView(FRAGMENT.EDIT_PROFILE);
                activity.invalidateOptionsMenu();
            }
        }
    };


    /**
     * The list is free when the user is not male and interested_plus_male is true, or when
     * isviewProfileViewsEvalible is true. For example, a female user interested in males fetches
     * directly; a male user without that flag gets the credit dialog.
     */
    private View.OnClickListener clickViewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((!profileMe.getProfile().isMale() && profileMe.getProfile().getInterested_plus_male()) ||
                    profileMe.getProfile().isviewProfileViewsEvalible()) {
                requestManager.getViewProfiles(onDataLoadedCallback);
            } else {
                showCreditCachePopUp();
            }
        }
    };


    /**
     * Used by the views button and by a successful credit charge. On a non-empty result it stores
     * the list in Me and passes it under "views_profile", the key ProfileViewsFragment reads.
     */
    private OnDataLoadedCallback onDataLoadedCallback = new OnDataLoadedCallback() {
        @Override
        public void onSuccess(BaseModel model) {
            ViewsProfile viewsProfile = null;
            if (model instanceof ViewsProfile) {
                viewsProfile = (ViewsProfile) model;
            }
            // Opens the list only when at least one result exists. An empty result, or a model
            // that is not a ViewsProfile, only shows a toast, and only while attached.
            if (viewsProfile != null && viewsProfile.getResults().size() > 0) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    me.setViewsProfile(viewsProfile);
                    MainActivity activity = (MainActivity) getActivity();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("views_profile", viewsProfile);
                    activity.displayView(FRAGMENT.PROFILE_VIEWS, bundle, false);
                    activity.invalidateOptionsMenu();
                }
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "You dont have views", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onFail() {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.server_unavailable), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Refreshes only the count label, with the server total, after setupProfile requests the
     * viewer list.
     */
    private OnDataLoadedCallback onViewsProfileLoaded = new OnDataLoadedCallback() {
        @Override
        public void onSuccess(BaseModel model) {
            ViewsProfile viewsProfile = null;
            if (model instanceof ViewsProfile) {
                viewsProfile = (ViewsProfile) model;
            }
            // A total of zero or an unexpected model keeps the count taken from the profile, as
            // does an answer that arrives after the fragment was detached. Failures are ignored.
            if (viewsProfile != null && viewsProfile.getTotalViewed() > 0 && isAdded()) {
                tvCountViews.setText(getResources().getQuantityString(R.plurals.views_value, viewsProfile.getTotalViewed(),
                        viewsProfile.getTotalViewed()));
            }
        }


        @Override
        public void onFail() {

        }
    };


    /**
     * The OK button checks the network first. With a connection it charges credits for the user's
     * account and fetches the list only if the charge succeeds; a failed charge does nothing.
     * Without a connection it shows an error toast. The dialog is dismissed in both cases, and
     * Cancel only dismisses it.
     */
    private void showCreditCachePopUp() {
        AlertDialog.Builder builder;
        AlertDialog dialog;
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.pay_for_view_profile_views_title))
                .setPositiveButton(getActivity().getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Network.isNetworkAvailable(getActivity())) {
                                    creditsManager.chargeCreditsViewProfileViews(profileMe.getProfile().getUserAccountID(), new OnDataLoadedResultCallback() {
                                        @Override
                                        public void onSuccess() {
                                            requestManager.getViewProfiles(onDataLoadedCallback);
                                        }


                                        @Override
                                        public void onFail() {

                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(getActivity().getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
        dialog = builder.create();
        dialog.show();
    }
}
