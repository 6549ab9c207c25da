/*
 * Screen for account settings: push-notification switches, an age-range filter, credit purchase
 * rows, invite sharing, logout and account deletion. After the view is created it wires listeners,
 * builds the age slider and purchase rows, then fills everything from the shared Me profile. While
 * resumed it listens on the default event bus, and each profile-update event re-runs the fill
 * step. When stopped it hands the settings view tree to SettingsManager, unless a logout has just
 * cleared the session. Deletion goes through a loader whose JSON reply either logs the user out or
 * shows an error toast.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.InitActivity;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.events.OnBuyCreditEvent;
import com.dalnoria.social.wizzluck.events.OnProfileUpdatedEvent;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.managers.CreditsManager;
import com.dalnoria.social.wizzluck.managers.InAppManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.ProfileManager;
import com.dalnoria.social.wizzluck.managers.RealmManager;
import com.dalnoria.social.wizzluck.managers.SettingsManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.model.Credit;
import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.model.InternalCreditModel;
import com.dalnoria.social.wizzluck.model.requests.PushNotificationConfigurationModel;
import com.dalnoria.social.wizzluck.ui.BuyCreditView;
import com.dalnoria.social.wizzluck.ui.WLButton;
import com.dalnoria.social.wizzluck.ui.WLTextView;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.FacebookDataHelper;
import com.dalnoria.social.wizzluck.utils.RangeSeekBar;
import com.google.inject.Inject;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class SettingsFragment extends RoboFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Public tag string for this fragment; nothing in this class reads it.
     */
    public static final String TAG = "SettingsFragment";
    /**
     * Name of the private SharedPreferences file that cleanSession resets on logout.
     */
    private static final String PROFILE_APP = "PROFILE_APP";
    private EventBus eventBus = EventBus.getDefault();
    private ChatXmppSmack mChatXmppSmack = ChatXmppSmack.getInstance();
    /**
     * Holder for the lazily created fragment that getInstance returns.
     */
    private static SettingsFragment instance;
    /**
     * Loader id shared by deleteAccount, onCreateLoader and onLoadFinished to recognise the
     * account-deletion request.
     */
    private static final int LOADER_DELETE = 666;
    /**
     * Set by cleanSession and cleared by onResume; onStop checks it before writing settings back.
     */
    private boolean isCleanSession = false;

    @Inject
    ProfileManager profileManager;
    @Inject
    SettingsManager settingsManager;
    @Inject
    CreditsManager creditsManager;
    @Inject
    IntentManager intentManager;
    @Inject
    InAppManager inAppManager;
    @Inject
    TutorialManager tutorialManager;

    @InjectView(R.id.btn_invite_friends)
    WLButton btnInviteFriends;

    @InjectView(R.id.btn_logout)
    WLButton btnLogout;

    @InjectView(R.id.tv_deactivate_account)
    WLTextView tvDeactivateAccount;

    @InjectView(R.id.age_range_container)
    LinearLayout llAgeRangeContainer;

    @InjectView(R.id.ll_buy_credits_container)
    LinearLayout llBuyCreditsContainer;

    @InjectView(R.id.settings_scroll_view)
    ScrollView settingsRootView;

    @InjectView(R.id.switch_push_notif_messages)
    SwitchButton switchPushNotifMessages;

    @InjectView(R.id.btn_user_removed)
    Button btnUserRemoved;

    @InjectView(R.id.switch_push_notif_chat_requests)
    SwitchButton switchPushNotifChatRequests;

    @InjectView(R.id.switch_push_notif_daily_luck)
    SwitchButton switchPushNotifDailyLuck;

    @InjectView(R.id.tv_credits_value)
    TextView tvCreditValue;

    @InjectView(R.id.tv_age_range_value)
    TextView tvAgeRangeValue;

    /**
     * Built in code in onViewCreated rather than injected. It must exist before init, because
     * fillAgeRangeContainer configures it.
     */
    private RangeSeekBar<Integer> sbAgeRange;

    /**
     * Wait dialog shown while deletion runs; onLoadFinished dismisses it once a reply arrives.
     */
    private AlertDialog mAlertWizzList;

    Me me = Me.getInstance();

    /**
     * The profile's own filter, made non-null by setupConfigs before fillAgeRangeContainer clamps
     * and displays it.
     */
    private Filter mFilter;


    /**
     * Returns one shared fragment, creating it on the first call; later calls get that same object
     * back.
     */
    public static SettingsFragment getInstance() {
        if (instance == null) {
            instance = new SettingsFragment();
        }
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before init so the checked states set by setupConfigs already go
        // through the switch colour listeners. The slider is added before init because init reads
        // it.
        setupActionBar();
        showTutorial();
        setupSwitchButtonsListeners();
        setupListener();

        // Slider bounds 18 and 55 match the clamps in fillAgeRangeContainer, so stored values
        // always fall inside the bar.
        sbAgeRange = new RangeSeekBar<Integer>(18, 55, getActivity());
        sbAgeRange.setNotifyWhileDragging(true);
        llAgeRangeContainer.addView(sbAgeRange);

        // Purchase rows are built once per view here, not in init, so profile-update events that
        // re-run init do not add duplicate rows.
        fillCreditsContainer();
        init();
    }


    /**
     * Refreshes everything that depends on the profile: the filter and switch states, the age
     * slider and its label, and the credit text. Called on view creation and again on every
     * OnProfileUpdatedEvent.
     */
    private void init() {
        setupConfigs();
        fillAgeRangeContainer();
        initCreditCounter();
    }


    @Override
    public void onStop() {
        super.onStop();
        // After logout the profile has been cleared, so the view tree is not handed to
        // SettingsManager in that case.
        if (!isCleanSession) {
            settingsManager.updateSettings(settingsRootView);
        }
        // Unregistering here pairs with the registration check in onResume, so the fragment is
        // registered at most once.
        eventBus.unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration and the profile refresh run only when the fragment is not already
        // registered, which is the first resume or the first one after onStop. Registering before
        // updateProfile lets an OnProfileUpdatedEvent that follows reach onEvent.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            this.isCleanSession = false;
            profileManager.updateProfile();
        }
    }


    @SuppressWarnings("unused")
    public void onEvent(OnProfileUpdatedEvent event) {
        // Re-reads the refreshed profile into the switches, age range and credit counter.
        init();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnBuyCreditEvent event) {
        // A row's buy button buys as a tap on the row does.
        for (int i = 0; i < llBuyCreditsContainer.getChildCount(); i++) {
            View row = llBuyCreditsContainer.getChildAt(i);
            // Rows match by object identity with the event's Credit, not by id. Every matching row
            // is clicked, which runs its purchase listener from fillCreditsContainer.
            if (row instanceof BuyCreditView && ((BuyCreditView) row).getCredit() == event.getCredit())
                row.performClick();
        }
    }


    private void initCreditCounter() {
        InternalCreditModel credit = me.getProfile().getCredits();
        // A null or empty unlimited date falls through to the numeric balance. Any non-empty date
        // is shown formatted into the "unlimited till" string.
        if (credit.getUnlimitedCreditDate() != null && (!credit.getUnlimitedCreditDate().isEmpty())) {
            Log.v("wizzluckLogsTestError", credit.getUnlimitedCreditDate());
            tvCreditValue.setText(String.format(getString(R.string.unlimited_till_title), credit.getUnlimitedCreditDate()));
        } else {
            Log.v("wizzluckLogsTestError", "credit.getUnlimitedCreditDate() != null");
            tvCreditValue.setText(String.valueOf(me.getProfile().getCredits().getCredits()));
        }
    }


    private void showTutorial() {
        tutorialManager.showTutorialIfNeeded(TutorialTypes.SETTINGS, null);
    }


    private void setupActionBar() {
        // The title and drawer toggle are set only when the host is MainActivity. Under any other
        // host this step is skipped.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setActionBarTitle(getString(R.string.settings).toUpperCase());
            activity.switchNavigationDrawerToggle(false);
        }
    }


    private void fillCreditsContainer() {
        // Rows are built only when InAppManager was injected; otherwise the container stays empty.
        if (inAppManager != null) {
            List<Credit> credits = creditsManager.getCredits();
            for (Credit credit : credits) {
                BuyCreditView buyCreditView = new BuyCreditView(getContext());
                buyCreditView.setCredit(credit);
                buyCreditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Credit ids 1 to 5 each map to one store product id passed to
                        // purchaseItem. Any other id makes the tap do nothing.
                        switch (buyCreditView.getCredit().getId()) {
                            case 1: {
                                inAppManager.purchaseItem("com.wizzluck.10");
                                break;
                            }
                            case 2: {
                                inAppManager.purchaseItem("com.wizzluck.50");
                                break;
                            }
                            case 3: {
                                inAppManager.purchaseItem("com.wizzluck.100");
                                break;
                            }
                            case 4: {
                                inAppManager.purchaseItem("com.wizzluck.unlimited");
                                break;
                            }
                            case 5: {
                                inAppManager.purchaseItem("com.wizzluck.subscription");
                                break;
                            }
                        }
                    }
                });
                llBuyCreditsContainer.addView(buyCreditView);
            }
        }
    }


    private void setupConfigs() {
        mFilter = me.getProfile().getFilterMe();
        // A missing filter is created and stored on the profile. This guarantees the age listener,
        // which reads getFilterMe() directly, never meets null.
        if (mFilter == null) {
            mFilter = new Filter();
            me.getProfile().setFilterMe(mFilter);
        }

        PushNotificationConfigurationModel pushConfigurationModel = me.getProfile().getPushConfigurationModel();
        // Without a push configuration the switches keep whatever state they already have.
        if (pushConfigurationModel != null) {
            switchPushNotifMessages.setChecked(Boolean.valueOf(pushConfigurationModel.isMessagePushEnable()));
            switchPushNotifChatRequests.setChecked(Boolean.valueOf(pushConfigurationModel.isChatRequestPushEnable()));
            switchPushNotifDailyLuck.setChecked(Boolean.valueOf(pushConfigurationModel.isDailyLuckPushEnable()));
        }
    }


    private void setupSwitchButtonsListeners() {
        switchPushNotifMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch only recolours itself here; the checked states are collected later
                // from the view tree in onStop.
                switchPushNotifMessages.setBackColorRes(isChecked ? R.color.switch_green : R.color.switch_back);
            }
        });
        switchPushNotifChatRequests.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchPushNotifChatRequests.setBackColorRes(isChecked ? R.color.switch_green : R.color.switch_back);
            }
        });
        switchPushNotifDailyLuck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchPushNotifDailyLuck.setBackColorRes(isChecked ? R.color.switch_green : R.color.switch_back);
            }
        });
    }


    private void fillAgeRangeContainer() {
        // Out-of-range stored ages are clamped and written back into the filter. For example
        // 16..60 becomes 18..55, shown as "18-55+".
        if (mFilter.getAgeMin() < 18) {
            mFilter.setAgeMin(18);
        }

        if (mFilter.getAgeMax() > 55) {
            mFilter.setAgeMax(55);
        }

        setRangeValue(mFilter.getAgeMin(), mFilter.getAgeMax());
        sbAgeRange.setSelectedMinValue(mFilter.getAgeMin());
        sbAgeRange.setSelectedMaxValue(mFilter.getAgeMax());
        // The listener is attached after the thumbs are positioned, and it is set again on every
        // init.
        sbAgeRange.setOnRangeSeekBarChangeListener(ageRangeChangeListener);
    }


    /**
     * Formats the label as min-max and appends "+" when max is 55 or more. For example (25, 40)
     * gives "25-40" and (25, 55) gives "25-55+".
     */
    private void setRangeValue(int minVal, int maxVal) {

        tvAgeRangeValue.setText(String.format(Locale.US, "%d-%s", minVal, String.valueOf(maxVal + (maxVal >= 55 ? "+" : ""))));
    }


    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> ageRangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            // Only accept ranges spanning at least 8 years; otherwise snap back to the stored values
            if (maxValue - minValue >= 8) {
                // Writes go straight into the profile's filter, the same object setupConfigs
                // stored, so they are kept without a separate save here.
                me.getProfile().getFilterMe().setAgeMin(minValue);
                me.getProfile().getFilterMe().setAgeMax(maxValue);
                setRangeValue(minValue, maxValue);
            }
            // The thumbs are always reset to the stored values. With stored 25..40, a drag to
            // 30..35 spans 5 years and is refused, so the thumbs jump back to 25..40; an accepted
            // drag leaves them where they are.
            sbAgeRange.setSelectedMinValue(me.getProfile().getFilterMe().getAgeMin());
            sbAgeRange.setSelectedMaxValue(me.getProfile().getFilterMe().getAgeMax());
        }
    };

    /**
     * Binds the four action controls to the click listeners defined below.
     */
    private void setupListener() {
        btnUserRemoved.setOnClickListener(clickUserRemovedListener);
        btnInviteFriends.setOnClickListener(clickInviteFriendsListener);
        tvDeactivateAccount.setOnClickListener(clickDeactivateAccountListener);
        btnLogout.setOnClickListener(clickLogoutListener);
    }


    private View.OnClickListener clickUserRemovedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            intentManager.startRemovedUserActivity();
        }
    };


    private View.OnClickListener clickInviteFriendsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system chooser for a plain-text share carrying a fixed subject and the
            // share_application text.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getResources().getString(R.string.share_application);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "WizzLuck");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.abc_shareactionprovider_share_with)));
        }
    };


    private View.OnClickListener clickDeactivateAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the host is MainActivity because of the cast. When the fragment is detached,
            // no dialog is shown.
            final MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
                alert.setTitle(getResources().getString(R.string.delete_account));
                alert.setMessage(mainActivity.getResources().getString(R.string.really_delete_account));
                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button starts deletion; the negative button just
                        // closes the dialog.
                        deleteAccount();
                    }
                });
                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        }
    };


    private View.OnClickListener clickLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logout();
        }
    };


    private void deleteAccount() {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            // restartLoader drops any earlier loader with this id, so each confirmed deletion
            // sends a fresh request. The results come back through the callbacks below.
            loaderManager.restartLoader(LOADER_DELETE, null, this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.wait));
            builder.setView(new ProgressBar(getActivity()));
            // The dialog is cancelable, but closing it does not stop the loader; onLoadFinished
            // still runs and dismisses it.
            builder.setCancelable(true);
            mAlertWizzList = builder.create();
            mAlertWizzList.show();
        }
    }


    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        RequestLoader loader;
        switch (id) {
            case LOADER_DELETE:
                HashMap<String, String> params = new HashMap<String, String>();
                // The request carries the profile's account id as "id" and the session token, both
                // read when the loader is created.
                params.put("id", String.valueOf(me.getProfile().getUserAccountID()));
                loader = new RequestLoader(getActivity(),
                        Action.deleteAccount, me.getToken(), params);
                break;
            default:
                // Ids other than LOADER_DELETE get no loader.
                loader = null;
                break;
        }


        return loader;
    }


    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

        // A null reply is ignored entirely here, so neither toast appears and the wait dialog is
        // not dismissed on this path.
        if (data != null && loader != null) {
            switch (loader.getId()) {
                case LOADER_DELETE:
                    Log.d("DELETE_ACCOUNT", data.toString());
                    // optInt returns 0 when "success" is missing or not numeric, so only an
                    // explicit 1 counts as success. Any other value shows the server-unavailable
                    // toast.
                    if (data.optInt("success", 0) == 1) {
                        showToast(getResources().getString(R.string.account_deleted));
                        logout();
                    } else {

                        showToast(getResources().getString(R.string.server_unavailable));
                    }
                    // Runs on both the success and failure paths, after logout has already started
                    // the next activity on success.
                    mAlertWizzList.dismiss();
                    break;
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }


    /**
     * Skips the toast when the fragment has no activity, for example after it has been detached.
     */
    private void showToast(String msg) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), msg,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    private void logout() {
        // Signs out through the helper first, then wipes local state.
        FacebookDataHelper.logoutFacebook(getActivity());
        cleanSession();
    }


    private void cleanSession() {
        // In-memory state is cleared first: conversations and the token.
        me.clearConversations();
        me.setToken(null);
        // Then the local database and the stored preferences are cleared.
        RealmManager.getInstance().clearAllData();
        SharedPreferences preferences = getActivity().getSharedPreferences(PROFILE_APP, MainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Resets the linked flag, zeroes the check counters and nulls every stored credential and
        // chat login.
        editor.putBoolean("LINKED", false);
        editor.putInt("check_picture_profile", 0);
        editor.putInt("check_profile", 0);
        editor.putInt("check_profile_list", 0);
        editor.putInt("check_radar", 0);
        editor.putInt("check_nearby", 0);
        editor.putString("TOKEN", null);
        editor.putString("ACCESS_TOKEN", null);
        editor.putString("USERNAME", null);
        editor.putString("XMPPUSERNAME", null);
        editor.putString("XMPPPASWORD", null);
        // commit writes synchronously, so the reset values are on disk before InitActivity is
        // launched.
        editor.commit();
        MainActivity activity = ((MainActivity) getActivity());
        Intent main = new Intent(activity, InitActivity.class);
        startActivity(main);
        // onStop reads this flag and skips writing settings back from the view tree while it is
        // set, so a cleared profile is not pushed out after logout. onResume clears it.
        isCleanSession = true;
        // Disconnects chat and finishes the host. That in turn stops this fragment, after the flag
        // above is already set.
        mChatXmppSmack.disconnect();
        getActivity().finish();
    }
}
