/*
 * Hosts the app's main screen: a navigation drawer, a toolbar with custom title views, and one
 * fragment container whose content displayView swaps according to a FRAGMENT value. onCreate sends
 * the user to InitActivity when the shared Me singleton has no token or profile; otherwise it
 * builds the drawer, creates the reusable fragments, starts the profile request and picks the
 * first screen from the intent extras. Back navigation runs on a Stack of FRAGMENT values kept by
 * manageFragmentBackStack, the drawer click listener and onBackPressed, not on the fragment
 * manager's back stack. Server calls are RequestLoader instances keyed by loader IDs, built in
 * onCreateLoader and handled in onLoadFinished. Lifecycle callbacks save session data to
 * preferences, register with Me as an observer and schedule alarms.
 */
package com.dalnoria.social.wizzluck.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.AlarmReceiver;
import com.dalnoria.social.wizzluck.BackgroundLocationService;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.NavDrawerListAdapter;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.fragments.NearByDailyLuckHostFragment;
import com.dalnoria.social.wizzluck.fragments.NotificationsFragment;
import com.dalnoria.social.wizzluck.fragments.ProfileFragment;
import com.dalnoria.social.wizzluck.fragments.ProfileViewsFragment;
import com.dalnoria.social.wizzluck.fragments.PublicProfileFragment;
import com.dalnoria.social.wizzluck.fragments.SettingsFragment;
import com.dalnoria.social.wizzluck.fragments.WizzFragment;
import com.dalnoria.social.wizzluck.fragments.chats.ChatHostFragment;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.managers.CreditsManager;
import com.dalnoria.social.wizzluck.managers.InAppManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.ProfileViewsManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.AddressField;
import com.dalnoria.social.wizzluck.model.BaseUserProfile;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.NavDrawerItem;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.UserProfileModified;
import com.dalnoria.social.wizzluck.tab.ChatTab;
import com.dalnoria.social.wizzluck.tab.EditProfileTab;
import com.dalnoria.social.wizzluck.tab.MapTab;
import com.dalnoria.social.wizzluck.tab.ProfileListTab;
import com.dalnoria.social.wizzluck.tab.ProfileTab;
import com.dalnoria.social.wizzluck.tab.WomanWizzlistFragment;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.AppRater;
import com.dalnoria.social.wizzluck.utils.ClearCache;
import com.dalnoria.social.wizzluck.utils.Constants;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.GPSTracker;
import com.dalnoria.social.wizzluck.utils.Network;
import com.dalnoria.social.wizzluck.utils.Tools;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboContext;

@ContentView(R.layout.activity_main)
public class MainActivity extends RoboActionBarActivity implements LoaderManager.LoaderCallbacks<JSONObject>, Observer, RoboContext, View.OnClickListener {

	private static final String TAG = "MainActivity";

    // wish list countdown, in seconds
    public static final int ELAPSE_COUNTDOWN = 43200;

    /**
     * Passed to AppRater at the end of onCreate.
     */
    @Inject
	CreditsManager creditsManager;
    @Inject
    InAppManager inAppManager;
    /**
     * Asked for the chat request list as the last step of a logged-in onCreate.
     */
    @Inject
    WizzChatManager wizzChatManager;
    /**
     * Holds the profile-view results that initPublicProfileFragmentByUserId searches by id.
     */
    @Inject
    ProfileViewsManager profileViewsManager;

    
	/**
	 * Given the overlay frame from root_view in onCreate.
	 */
	@Inject
	private TutorialManager tutorialManager;
	
	
	/**
	 * Returned by getScopedObjectMap to satisfy RoboContext; RoboGuice's context scope stores this
	 * activity's scoped instances in it.
	 */
	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    /**
     * Shared session state: token, own profile, the profile being viewed, conversations, wish list
     * and nearby lists. It is fetched again in onRestoreInstanceState.
     */
    private Me me = Me.getInstance();
    private ChatXmppSmack mChatXmppSmack = ChatXmppSmack.getInstance();
    /**
     * True between onResume and onPause or onStop, in step with me.setVisible; exposed through
     * isVisible.
     */
    private Boolean visible = false;
    /**
     * Request parameters for LOADER_LOCATION. The map is reused between requests, so when no
     * AddressField is present, address keys put by an earlier request remain in it.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * Preference file name shared by onStop, which saves the session there, and addUserToWishList,
     * which saves countdowns there.
     */
    private static final String PROFILE_APP = "PROFILE_APP";

    
    /**
     * Loader IDs: each one selects a branch in onCreateLoader and in onLoadFinished. restartLoader
     * with an ID drops any earlier loader with the same ID, so each call sends a new request.
     */
    public static final int LOADER_USER_PROFILE = 2;
	private static final int LOADER_SAVE_PROFILE = 15;
    private static final int LOADER_FILTER = 40;
    private static final int LOADER_DELETE_ITEM_WIZZLIST = 234234234;
    public static final int LOADER_LOCATION = 3;
    private NavDrawerListAdapter adapter;
    private IntentManager intentManager;
    // used to store app title
    private CharSequence mTitle;
    // slide menu items
    private String[] navMenuTitles;
    /**
     * Valid only during onCreate; it is recycled once the drawer items have read their icon IDs.
     */
    private TypedArray navMenuIcons;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;

    /**
     * The screen currently shown. It is read by the drawer-open listener, onPrepareOptionsMenu and
     * onConfigurationChanged, and it stays NONE until the first displayView.
     */
    private FRAGMENT mDisplaying = FRAGMENT.NONE;
    /**
     * Navigation history. After a one-argument displayView the top entry is the screen on display;
     * onBackPressed pops it and shows whatever is then on top.
     */
    private Stack<FRAGMENT> displayingList = new Stack<FRAGMENT>();
    /**
     * Focus is cleared when the drawer opens over NEAR_BY, and only if the field is non-null.
     */
    private SearchView searchView = null;
    /*  Tutorial */
    @InjectView(R.id.root_view) RelativeLayout frameOverlay;
    /**
     * Two views form the default title and one view shows a custom title; setActionBarTitle and
     * setDefaultTitleActionBar switch between them.
     */
    private TextView tvTitleWizz, tvTitleLuck, tvActionBarTitle;
    
    /**
     * Most screens are created once in onCreate and reused by displayView, so their instance state
     * carries over when the user switches away and back. publicProfileFragment is replaced each
     * time displayView builds a PublicProfileFragment.
     */
    private Fragment profileFragment;
    private Fragment otherProfileFragment;
    private Fragment publicProfileFragment;
    private Fragment radarFragment;
	private Fragment editProfileFragment;
	private Fragment settingsFragment;
	private Fragment mapFragment;
    private Fragment chatWizzFragment;
	private Fragment nearByFragment;
	private Fragment chatHostFragment;

	/**
	 * Receives every touch that reaches onTouchEvent. ScaleListener takes scale gestures and does
	 * nothing with them.
	 */
	private ScaleGestureDetector SGD;
    /**
     * Set through setOnPurchaseResult and called for every activity result that is not a camera
     * request.
     */
    private InAppManager.OnPurchaseResult onPurchaseResult;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because RoboGuice injection and the content view used by the next lines
		// happen inside it.
		super.onCreate(savedInstanceState);
        mChatXmppSmack.setContext(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Billing connection is opened here and released in onDestroy.
        inAppManager.connectToBillingService();
        frameOverlay.setOnClickListener(this);
        tutorialManager.firstInit((FrameLayout) frameOverlay.findViewById(R.id.frame_overlay));

        // Flags taken from the launching intent decide which screen opens first.
        Boolean openChat = false, openWizzList = false, openRadar = false;
        String usernameConversation = null;

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("wizzlist", false)) {
                openWizzList = true;
            }
            if (getIntent().getExtras().getBoolean("Nearby", false)) {
                openRadar = true;
            }
            // A message notification wins over the wishlist flag and supplies the conversation's
            // username.
            if (getIntent().getExtras().getBoolean("MessageContent", false)) {
                openChat = true;
                openWizzList = false;
                usernameConversation = getIntent().getExtras().getString("username", null);
            }
        }

    	// Without a session the chat and wishlist extras are passed to InitActivity and this
    	// activity finishes, so none of the setup below runs.
    	if (me.getToken() == null || me.getProfile() == null) {
    		Intent i = new Intent(this, InitActivity.class);
            i.putExtra("MessageContent", openChat);
            i.putExtra("username", usernameConversation);
    		i.putExtra("wizzlist", openWizzList);
    		startActivity(i);
    		finish();
    	} else {
            me.setConnected(Network.isNetworkAvailable(this));
            ClearCache.clearCache(MainActivity.this);
            this.intentManager = new IntentManager(this);

            mTitle = getTitle();
            // load slide menu items
            navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            // nav drawer icons from resources
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            // Titles and icons are paired by index, so both resource arrays need at least five
            // entries in drawer order.
            navDrawerItems = new ArrayList<NavDrawerItem>();
            tvTitleWizz = (TextView) findViewById(R.id.title_wizz);
            tvTitleLuck = (TextView) findViewById(R.id.title_luck);
            tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);

            // adding nav drawer items to array
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1), true, "22"));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
            // Recycle the typed array
            navMenuIcons.recycle();

            mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

            // setting the nav drawer list adapter
            adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);

            // Links the toolbar's home icon to the drawer; both string arguments are accessibility
            // descriptions.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                    R.string.app_name, // nav drawer open - description for accessibility
                    R.string.app_name // nav drawer close - description for accessibility
            ) {
                @Override
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    // When the drawer opens over a chat the keyboard is closed. Over settings the
                    // filters are saved, because leaving settings through the drawer skips the
                    // save in onBackPressed.
                    if (mDisplaying == FRAGMENT.CHAT_CHAT) {
                        ((ChatTab) chatWizzFragment).closeKeyboard();
                    } else if (mDisplaying == FRAGMENT.NEAR_BY) {
                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                    } else if (mDisplaying == FRAGMENT.SETTINGS) {
                        saveFilters();
                    }
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // The toolbar has to be installed before getSupportActionBar can return it.
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            if (ab != null) {
                // The built-in title is hidden because the custom TextViews found above display
                // the title.
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }


            // Settings and radar come from getInstance; the other screens are new instances that
            // live as long as this activity.
            profileFragment = new ProfileFragment();
            otherProfileFragment = new ProfileTab();
            editProfileFragment = new EditProfileTab();
            mapFragment = new MapTab();
            nearByFragment = new NearByDailyLuckHostFragment();
            chatHostFragment = new ChatHostFragment();
            settingsFragment = SettingsFragment.getInstance();
            radarFragment = WizzFragment.getInstance();
            chatWizzFragment = new ChatTab();

            // Requests the user's profile; onLoadFinished stores the reply in Me.
            loadUserProfile();
            SGD = new ScaleGestureDetector(this, new ScaleListener());

            // Default FRAGMENT
            if (openChat) {
                // setTmpProfileForConversation always returns CHAT. Its effect is to set the
                // viewed profile when a conversation with that username exists.
                FRAGMENT frgment = FRAGMENT.CHAT;
                if (usernameConversation != null) {
                    frgment = setTmpProfileForConversation(usernameConversation);
                }
                displayView(frgment);
            } else if (openRadar) {
                displayView(FRAGMENT.RADAR);
            } else if (mDisplaying == FRAGMENT.NONE) {
                displayView(FRAGMENT.PROFILE);
            }

            AppRater.app_launched(this, creditsManager);

            GPSTracker gpsTracker;
            // Shows the location settings prompt when no location can be obtained. A
            // NullPointerException from the tracker is logged, and startup goes on.
            try {
                gpsTracker = new GPSTracker(this);
                if (!gpsTracker.canGetLocation()) {
                    gpsTracker.showSettingsAlert();
                }
            } catch (NullPointerException ex) {
                Log.e(TAG, ex.toString());
                Log.e(TAG ,"GPS service seems to be not allowed on this device");
            }
            wizzChatManager.getChatRequestList();
        }
	}

    /**
     * Because restartLoader is used, every call sends a new profile request even when an earlier
     * one has not finished.
     */
    public void loadUserProfile() {
        getSupportLoaderManager().restartLoader(LOADER_USER_PROFILE, null, this);
    }


    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the billing connection opened in onCreate.
    	inAppManager.unbindInAppService();
    }
    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnPurchaseResult(InAppManager.OnPurchaseResult onPurchaseResult) {
        this.onPurchaseResult = onPurchaseResult;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if (requestCode == Constants.CAMERA_REQUEST) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ChatXmppSmack.getInstance().sendImage(me.getTmpProfile().getUsername());
					ChatXmppSmack.getInstance().setGettingImageFromCamera(false);
				}
			}, 1000);
		} else if (onPurchaseResult != null) {
            onPurchaseResult.onResult(requestCode, data);
        }
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session that is closed by activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }
    // Options Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true unless the item falls through to the superclass.
        boolean returnValue = true;
        // Handle action buttons
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle took the home press to open or close the drawer.
            Tools.hideKeyboard(this);
        } else {
            switch (item.getItemId()) {
                case R.id.edit_profile:
                    Tools.hideKeyboard(MainActivity.this);
                    break;
                case R.id.action_search:
                    break;
                case R.id.radar:
                    displayView(FRAGMENT.RADAR_WL);
                    invalidateOptionsMenu();
                    Tools.hideKeyboard(MainActivity.this);
                    break;
                // Save puts a new ProfileFragment in place of the cached one, clears the history
                // so PROFILE becomes its only entry, and then sends the save request. With one
                // entry left, a back press moves the task to the background.
                case R.id.save_profile:
                    mDrawerList.invalidateViews();
                    profileFragment = new ProfileFragment();

                    displayingList.clear();
                    displayView(FRAGMENT.PROFILE);
                    invalidateOptionsMenu();
                    getSupportLoaderManager().restartLoader(LOADER_SAVE_PROFILE, null, this);
                    Tools.hideKeyboard(MainActivity.this);
                    break;
                default:
                    // Items not handled here go to the superclass, which decides the return value.
                    returnValue = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return returnValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean returnValue = true;
        if (mDisplaying != FRAGMENT.PROFILE) {
            if (mDisplaying == FRAGMENT.EDIT_PROFILE) {
                MenuItem item = menu.add(0, R.id.save_profile , 0, R.string.action_save);
                item.setIcon(R.drawable.ic_save);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                returnValue = super.onPrepareOptionsMenu(menu);
            }
        }
        return returnValue;
    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitle is kept up to date even when no framework action bar exists to show it.
        mTitle = title;
        if (getActionBar() != null) {
            getActionBar().setTitle(mTitle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // RADAR is locked to portrait. Any other change into a non-landscape orientation redraws
        // the current screen with back=true, which skips the slide-in animation and leaves the
        // history as it is.
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

        if (mDisplaying == FRAGMENT.RADAR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            displayView(mDisplaying, null, true);
        }
    }

    /**
     * displayView calls this after every commit, so a custom title set before switching screens
     * does not survive the switch.
     */
    public void setDefaultTitleActionBar() {
        if (tvTitleWizz != null) tvTitleWizz.setVisibility(View.VISIBLE);
        if (tvTitleLuck != null) tvTitleLuck.setVisibility(View.VISIBLE);
        if (tvActionBarTitle != null) { // Default title
            tvActionBarTitle.setVisibility(View.GONE);
        }
    }

    /**
     * A null title brings back the default two-part title.
     */
    public void setActionBarTitle(String title) {

        if (title != null) { // SET TITLE OF ACTION BAR
            if (tvTitleWizz != null) tvTitleWizz.setVisibility(View.GONE);
            if (tvTitleLuck != null) tvTitleLuck.setVisibility(View.GONE);
            if (tvActionBarTitle != null) {
                tvActionBarTitle.setVisibility(View.VISIBLE);
                tvActionBarTitle.setText(title);
            }

        } else { // Default title
            setDefaultTitleActionBar();
        }
    }

    /**
     * Pushes the new screen and removes a loop through a chat. Example: [RADAR, OTHER_PROFILE,
     * CHAT_CHAT] with OTHER_PROFILE pops two entries and pushes, giving [RADAR, OTHER_PROFILE];
     * [RADAR, CHAT_CHAT, PROFILE] with CHAT_CHAT gives [RADAR, CHAT_CHAT]. Stacks of two entries
     * or fewer are never trimmed.
     */
    private void manageFragmentBackStack(FRAGMENT position) {
        int nbFragment = displayingList.size();
        if (nbFragment > 2) {
            if ((displayingList.get(nbFragment-1) == FRAGMENT.CHAT_CHAT) && (displayingList.get(nbFragment-2) == position)) {
                displayingList.pop();
                displayingList.pop();
            } else if (displayingList.get(nbFragment-2) == FRAGMENT.CHAT_CHAT && position == FRAGMENT.CHAT_CHAT) {
                displayingList.pop();
                displayingList.pop();
            }
        }
        displayingList.push(position);
    }

    /**
     * Forward navigation: restores the hamburger indicator, records the screen in the history,
     * then shows it. It passes back=true, so the slide-in animations apply only to direct
     * three-argument calls with false, as in onNewIntent.
     */
    public void displayView(FRAGMENT position) {
        Log.e(TAG, ", displayingList.size() = " + displayingList.size());
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        manageFragmentBackStack(position);
        displayView(position, null, true);
    }
    /**
     * Shows a screen without touching the history, except that PROFILE_VIEWS and the
     * public-profile helpers push entries themselves. onBackPressed, rotation and onNewIntent use
     * this overload directly.
     */
    public void displayView(FRAGMENT position, Bundle bundle, boolean back) {
        Log.d(TAG, "displayView end");
        Tools.hideKeyboard(MainActivity.this);
        // May start InitActivity and finish; the rest of this method still runs.
        checkTimeToLock();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // When offline, conversations are flagged to reload later.
        if (!Network.isNetworkAvailable(MainActivity.this)) {
            me.setNeedRefreshConversation(true);
        }

        // The default animation for every screen; some cases below replace it when back is false.
        transaction.setCustomAnimations(R.anim.anim_slide_out_right, R.anim.anim_slide_out_right);
        try {
            // Set before the switch, so it names the requested screen even if building the
            // fragment throws.
            this.mDisplaying = position;
            me.setItemChecked(position.getValue());
            switch (position) {
                case PROFILE:
                    // Resets the viewed profile to the user's own, so screens that read it show
                    // the user.
                    me.setTmpProfile(me.getProfile());
                    fragment = profileFragment;
                    break;
                case OTHER_PROFILE:
                    // These helpers push OTHER_PROFILE themselves, except the lookup by id. Back and
                    // rotation come without a bundle and show the public profile shown last again.
                    fragment = bundle == null ? publicProfileFragment : initPublicProfileFragment(bundle);
                    break;
                case OTHER_PROFILE_BY_USER_PROFILE:
                    fragment = bundle == null ? publicProfileFragment : initPublicProfileFragmentByUserProfile(bundle);
                    break;
                case OTHER_PROFILE_BY_ID:
                    fragment = bundle == null ? publicProfileFragment : initPublicProfileFragmentByUserId(bundle);
                    break;
                case RADAR:
                    fragment = radarFragment;
                    break;
                case NEAR_BY:
                    ((NearByDailyLuckHostFragment)nearByFragment).setFrameLayout(frameOverlay);
                    fragment = nearByFragment;
                    break;
                // A new instance every time, unlike the cached screens.
                case WOMAN_WIZZLIST:
                    fragment = new WomanWizzlistFragment();
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case CHAT:
                    fragment = chatHostFragment;
                    break;
                case SETTINGS:
                    fragment = settingsFragment;
                    break;
                case EDIT_PROFILE:
                    fragment = editProfileFragment;
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case CHAT_CHAT:
                    invalidateOptionsMenu();
                    fragment = chatWizzFragment;
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case RADAR_WL:
                    fragment = mapFragment;
                    break;
                case PROFILE_LIST:
                    fragment = new ProfileListTab();
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                // This case pushes PROFILE_VIEWS itself, so going through the one-argument
                // displayView leaves two PROFILE_VIEWS entries on top; onBackPressed removes that
                // run of entries. The arguments are null on back and rotation redraws.
                case PROFILE_VIEWS:
                    manageFragmentBackStack(position);
                    fragment = new ProfileViewsFragment();
                    fragment.setArguments(bundle);
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case NOTIFICATIONS:
                    fragment = new NotificationsFragment();
                    if (!back) transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                // NONE and any other value without a case fall back to the own profile.
                default:
                    me.setTmpProfile(me.getProfile());
                    fragment = profileFragment;
                    break;
            }
            // Remembered so a later redisplay without a bundle can show the same public profile
            // again.
            if (fragment instanceof PublicProfileFragment) publicProfileFragment = fragment;
            if (fragment != null) {
                // replace removes whatever the container holds; cached fragments are attached
                // again each time they are shown.
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();
                setDefaultTitleActionBar();
            }
        } catch (final Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // update selected item, then close the drawer
        if (mDrawerList != null && fragment != null) {
            // The drawer row index equals the FRAGMENT value, the same mapping
            // SlideMenuClickListener uses in the other direction. The drawer is closed in both
            // branches.
            mDrawerList.setItemChecked(position == null ? 0 : position.getValue(), true);
            mDrawerList.setSelection(position.getValue());
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
        Log.d(TAG, "displayView end");
    }

    /**
     * Reads a serialized UserProfile stored under "_id" and records OTHER_PROFILE in the history.
     */
    public Fragment initPublicProfileFragmentByUserProfile(Bundle bundle) {
        UserProfile userProfile = (UserProfile)bundle.getSerializable("_id");
        displayingList.push(FRAGMENT.OTHER_PROFILE);
        return PublicProfileFragment.newInstance(userProfile);
    }

    /**
     * Selects the profile by page type: index into Me's nearby or daily list, or a serialized
     * profile for OTHER. A missing page type counts as OTHER, and a missing position reads as 0.
     * Example: NEAR_BY with position 3 gives me.getNearBy().get(3). A page type with no case
     * leaves the profile null.
     */
    private Fragment initPublicProfileFragment(Bundle bundle) {
        UserProfile userProfile = null;
        PageType pageType = (PageType) bundle.getSerializable("page_type_key");
        if (pageType == null) pageType = PageType.OTHER;
        int profilePosition = bundle.getInt("position_key");
        switch (pageType) {
            case NEAR_BY:
                userProfile = me.getNearBy().get(profilePosition);
                break;
            case DAILY_LUCK:
                userProfile = me.getDailyMeet().get(profilePosition);
                break;
            case OTHER:
                userProfile = (UserProfile)bundle.getSerializable("_id");
                break;
        }
        displayingList.push(FRAGMENT.OTHER_PROFILE);
        return PublicProfileFragment.newInstance(userProfile);
    }

    /**
     * Linear scan of the profile-view results; if several match, the last match wins, and if none
     * match, null is passed on. A missing id reads as 0. This helper does not push to the history.
     */
    private Fragment initPublicProfileFragmentByUserId(Bundle bundle) {
        BaseUserProfile userProfile = null;
        int userProfileId = bundle.getInt("user_profile_id_key");
        List<UserProfileModified> results = profileViewsManager.getViewsProfile().getResults();
        for (UserProfileModified ele : results) {
            if (ele.getId() == userProfileId) {
                userProfile = ele;
            }
        }
        return PublicProfileFragment.newInstance(userProfile);
    }

    @Override
	public Loader<JSONObject> onCreateLoader(final int id, final Bundle args) {
		RequestLoader loader = null;
		switch (id) {
            case LOADER_USER_PROFILE:
                loader = new RequestLoader(this, Action.userProfile, me.getToken(), null);
                break;
           case LOADER_LOCATION:
               Location location = me.getLocation();
               if (location == null) {
                  return null;
               }
               this.mParams.put("LATITUDE", Double.toString(location.getLatitude()));
               this.mParams.put("LONGITUDE", Double.toString(location.getLongitude()));

               AddressField af = me.getAddressField();
               if (af != null) {
                  this.mParams.put("ADDRESS_NUM", af.getNum());
                  this.mParams.put("ADDRESS_STREET", af.getStreet());
                  this.mParams.put("ADDRESS_CITY", af.getCity());
                  this.mParams.put("ADDRESS_COUNTRY", af.getCountry());
                  this.mParams.put("ADDRESS_COUNTRY_CODE", af.getCountryCode());
                  this.mParams.put("ADDRESS_ZIP_CODE", af.getZipcode());
               }
               loader = new RequestLoader(this, Action.setLocation, this.me.getToken(), this.mParams);
               break;
           case LOADER_SAVE_PROFILE:
               loader = new RequestLoader(this, Action.saveProfile, me.getToken(), null);
               break;
           case LOADER_FILTER:
               final HashMap<String, String> mDatas = new HashMap<String, String>();
               mDatas.put("FILTER_ME", me.getProfile().getFilterMe().toJSON().toString());
               loader = new RequestLoader(this, Action.setFilters, me.getToken(), mDatas);
               break;
            case LOADER_DELETE_ITEM_WIZZLIST:
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("NAME", args.getString("NAME"));
                params.put("ACTION", "remove");
                loader = new RequestLoader(this, Action.addUserWishList, me.getToken(), params);
                break;
		}
        return loader;
	}


	@Override
	public void onLoadFinished(final Loader<JSONObject> loader, final JSONObject json) {
		int success;
        if (loader == null || json == null) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_USER_PROFILE:
                success = json.optInt("success", 0);
                if (success == 1) {
                    try {
                        if (json.has("result")) {
                            me.setJson(json.optJSONArray("result").get(0).toString());
                        }	else if (json.has("results")) {
                            me.setJson(json.getJSONArray("results").get(0).toString());
                    }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    showToast(getResources().getString(R.string.no_network));
                }
                break;
            case LOADER_SAVE_PROFILE:
                try {
                    success = json.getInt("success");
                    if (success != 1) {
                        showToast(getResources().getString(R.string.no_network));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    showToast(getResources().getString(R.string.no_network));
                }
                break;
            case LOADER_FILTER:
                try {
                    success = json.getInt("success");
                    if (success != 1) {
                        showToast(getResources().getString(R.string.no_network));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showToast(getResources().getString(R.string.no_network));
                }
                break;
            case LOADER_LOCATION:
            case LOADER_DELETE_ITEM_WIZZLIST:
                break;
		}
    }

	@Override
	public void onLoaderReset(final Loader<JSONObject> loader) {
	}

    @Override
    public void onStop() {
        super.onStop();
        me.setVisible(false);
        visible = false;
        if (me.getToken() != null) {
			SharedPreferences preferences = this.getSharedPreferences(PROFILE_APP, MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
            edit.putString("TOKEN", me.getToken());
            edit.putString("ACCESS_TOKEN", me.getAccessToken());
            edit.putString("USERNAME", me.getUsername());
            edit.putString("XMPPUSERNAME", me.getXmppusername());
            edit.putString("XMPPPASWORD", me.getXmppPassword());
            edit.putString("ME", me.getJson());
			mChatXmppSmack.saveChatMessages(edit);
			edit.commit();
        }
        startAlarm();

        EasyTracker.getInstance(this).activityStop(this);

     }

    /**
     * A null message shows nothing.
     */
    private void showToast(String st) {
        if (st != null) {
            Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opening and closing always use the drawer's list view as the target.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerList);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

	public FRAGMENT getCurrentDisplay() {
		return this.mDisplaying;
	}
 
    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
    	return scopedObjects;
    }

    @Override
	public void onClick(View view) {
	}

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (displayingList.size() > 1) {
            FRAGMENT fr = displayingList.pop();
            if (fr == FRAGMENT.SETTINGS) {
                saveFilters();
            } else if (fr == FRAGMENT.EDIT_PROFILE) {
                getSupportLoaderManager().restartLoader(LOADER_SAVE_PROFILE, null, this);
            } else if (fr == FRAGMENT.PROFILE_VIEWS && displayingList.size() > 1) {
                // Pops the other PROFILE_VIEWS entries below it and stops at the screen before
                // them, which is shown.
                boolean loop = true;
                // Example: [RADAR, PROFILE_VIEWS, PROFILE_VIEWS, PROFILE_VIEWS] pops the top entry
                // first, then this loop pops two more, leaving [RADAR], which is shown.
                while (loop) {
                    if (displayingList.size() == 1 || displayingList.peek() != FRAGMENT.PROFILE_VIEWS) {
                        loop = false;
                    } else {
                        displayingList.pop();
                    }
                }
            }

            displayView(displayingList.peek(), null, true);
            invalidateOptionsMenu();
            
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer instead of an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openDrawer();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     *
     * Slide menu item click listener
     **/
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        /**
         * A drawer pick resets the history to [RADAR, choice], or to [RADAR] when radar is chosen,
         * so back from any drawer screen returns to radar. The list position is used as an index
         * into FRAGMENT.values(), so drawer order must match the enum order.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for selected nav drawer item
            displayingList.clear();
            if (FRAGMENT.values()[position] != FRAGMENT.RADAR) {
                displayingList.push(FRAGMENT.RADAR);
            }
            displayView(FRAGMENT.values()[position]);
        }
    }
    
    /**
     * Sends the current filters; the server reply only decides whether the network toast appears.
     */
    private void saveFilters() {
        getSupportLoaderManager().restartLoader(LOADER_FILTER, null, this);
    }

    /**
     * Removes the entry locally before sending the removal request, and the reply is not examined.
     */
    public void deleteIemWishList(String username) {
        me.getWishList().remove(username);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", username);
        getSupportLoaderManager().restartLoader(LOADER_DELETE_ITEM_WIZZLIST, bundle, this);
    }

    /**
     * Sets the countdown to now plus 43,200 × 1000 = 43,200,000 ms, which is 12 hours, and stores
     * it under the pseudo in PROFILE_APP. It then adds the user to Me's wish list and sets an RTC
     * alarm for 8 hours from now. The request code is random in 1..1337, so most calls get their
     * own PendingIntent, but two calls can draw the same code.
     */
    public void addUserToWishList(UserProfile user) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Long countdown = mCalendar.getTimeInMillis() + (ELAPSE_COUNTDOWN * 1000L); // + 12H
        user.setCountdown(countdown);
        SharedPreferences preferences = getSharedPreferences(PROFILE_APP, MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(user.getPseudo(), countdown).commit();
        me.addUserToWishList(user.getUsername(), user);
        AlarmManager am = (AlarmManager) MainActivity.this.getSystemService(MainActivity.this.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.HOUR, 8);
        Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
        intent.putExtra("pseudo", user.getPseudo());
        PendingIntent pi = PendingIntent.getBroadcast(MainActivity.this, new Random().nextInt(1337) + 1, intent, 0);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
    }

    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerList.invalidateViews();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        checkTimeToLock();
        me.setVisible(true);
        visible = true;
        me.addObserver(this);

        if (me.getLoadChat()) {
            me.setLoadChat(false);
            displayView(FRAGMENT.CHAT);
        }

        Intent service = new Intent(this, BackgroundLocationService.class);
        startService(service);

        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        me.setVisible(false);
        visible = false;
        me.deleteObserver(this);

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);

        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();

            if (intent.getStringExtra("username") != null) {
                FRAGMENT frgment = setTmpProfileForConversation(intent.getStringExtra("username"));
                displayView(frgment);
            } else if (b != null && b.getString("username", null) != null) {
                FRAGMENT frgment = setTmpProfileForConversation(b.getString("username", null));
                displayView(frgment);
            } else if (b != null && b.getBoolean("wizzlist", false)) {
                b.putBoolean("wizzlist", false);
            } else {
                invalidateOptionsMenu();
                Bundle bundle = intent.getExtras();
                displayView(FRAGMENT.OTHER_PROFILE, bundle, false);
            }
        }
    }

    /**
     * Finds the conversation whose key equals the username and makes its profile the viewed one.
     * If none matches, the viewed profile is unchanged, and CHAT is returned in both cases.
     */
    private FRAGMENT setTmpProfileForConversation(String username) {
        for (Map.Entry<String, Conversation> entry : me.getConversations().entrySet()) {
            if (entry.getKey().equals(username)) {
                me.setTmpProfile(entry.getValue().getUserProfile());
                return FRAGMENT.CHAT;
            }
        }
        return FRAGMENT.CHAT;
    }
    public Boolean isVisible() {
        return visible;
    }

    /**
     * Sets an RTC alarm 5 × 24 = 120 hours from now. The intent and request code 0 are the same on
     * every call, so getBroadcast gives the same PendingIntent and AlarmManager.set replaces the
     * earlier alarm, pushing one reminder back on each stop.
     */
    private void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(MainActivity.this.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 5 * 24);
        Intent myIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pending);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        SGD.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        me = Me.getInstance();
        mChatXmppSmack = ChatXmppSmack.getInstance();
        visible = true;

        if (mDisplaying == null) mDisplaying = FRAGMENT.NONE;
        if (displayingList == null) displayingList = new Stack<FRAGMENT>();
        if (mParams == null)    mParams = new HashMap<String, String>();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            return true;
        }
    }

    /**
     * Once the clock passes Constants.TIMESTAMP_LOCK_SCREEN, every displayView and onResume starts
     * InitActivity and finishes this activity.
     */
    private void checkTimeToLock() {
        if (System.currentTimeMillis() > Constants.TIMESTAMP_LOCK_SCREEN) {
            Intent i = new Intent(this, InitActivity.class);
            startActivity(i);
            finish();
        }
    }
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * true disables the drawer indicator while home-as-up stays enabled, so the toolbar shows a
     * back arrow; false restores the hamburger. The one-argument displayView also restores the
     * hamburger.
     */
    public void switchNavigationDrawerToggle(boolean isBackArrow) {
        if (getSupportActionBar() != null && mDrawerToggle != null) {
            if (isBackArrow) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }
    /**
     * Records the notifications screen in the history, shows it, and rebuilds the options menu.
     */
    public void showNotificationFragment() {
        displayView(FRAGMENT.NOTIFICATIONS);
        invalidateOptionsMenu();
    }



}
