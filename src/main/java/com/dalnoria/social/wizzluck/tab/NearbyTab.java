/*
 * Shows nearby people and a daily list in one list view. Two selector texts switch between them,
 * and the rows come from lists held by the Me singleton. Three loader ids are dispatched through
 * onCreateLoader and onLoadFinished, which rebuild Me's lists from JSON replies and refresh the
 * adapter. Pull-to-refresh and the footer's load-more restart those loaders. Each change in the
 * action-bar search runs an AsyncTask that builds up to five suggestions, falling back to the
 * local nearby list when the server fails. Location fixes from the network provider, requested in
 * onCreate, are sent to the server off the UI thread until onDestroy removes the listener.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.NearByListAdapter;
import com.dalnoria.social.wizzluck.adapter.SearchSuggestionsAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.model.AddressField;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.PeopleListTrackedFragment;
import com.dalnoria.social.wizzluck.utils.SoundPlayer;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Receives JSONObject loader results and pull-to-refresh events; addUserToWishList overrides the
 * tracked people-list base class, and the list adapter is given this fragment as its third
 * argument.
 */
public class NearbyTab extends PeopleListTrackedFragment implements
        LoaderManager.LoaderCallbacks<JSONObject>, OnRefreshListener {
    /**
     * Loader id for the wishlist request; onCreateLoader and onLoadFinished dispatch on it, so it
     * must differ from the other two ids.
     */
    public static final int LOADER_ADD_TO_WISHLIST = 99;
    /**
     * Columns of the search suggestion cursor; createRow must return its values in exactly this
     * order.
     */
    public static final String[] COLUMNS = {BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,};
    private static final String TAG = "NearbyTab";
    /**
     * Loader ids used as switch cases in onCreateLoader and onLoadFinished; each must be distinct
     * from the others.
     */
    private static final int LOADER_NEARBY = 60;
    private static final int LOADER_DAILY = 666666666;

    /**
     * Preferences file that holds the "TOKEN" read by sendLocation and the "check_nearby" counter
     * used by startTuto.
     */
    private static final String PROFILE_APP = "PROFILE_APP";
    private View footerView;
    private ListView listView;
    private RequestManager requestManager;
    private NearByListAdapter nearByListAdapter;
    private ImageView imageViewTuto;
    private ProgressBar progressBarList;
    private LinearLayout loadMore;
    private TextView mNearbySelector;
    private TextView mDailySelector;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    private AlertDialog mAlertWizzList;
    // Constantes
    private static final int DELAYED_TUTO = 4000;
    /**
     * search
     */
    private SearchView searchView;
    private SearchSuggestionsAdapter suggestionsAdapter;
    private Menu menu;
    private Me me = Me.getInstance();
    /**
     * Shared by the search task and every loader; entries are only put, never removed, so each
     * request built from it also carries keys set by earlier requests.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * Replaced by a fresh cursor each time a search completes.
     */
    private MatrixCursor cursor = new MatrixCursor(COLUMNS);
    /**
     * Holds the suggestion profiles in the same order as the cursor rows, so a suggestion position
     * indexes straight into it.
     */
    private List<UserProfile> resultItems = new ArrayList<UserProfile>();

    private PullToRefreshLayout mPullToRefreshLayout;

    /*GPS*/
    private double currentLatitude = 0f;
    private double currentLongitude = 0f;
    /**
     * Overwritten with the accuracy of every fix the listener receives.
     */
    private float locationAccuracy = 1000f;
    private LocationListener locationListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Preferences and the request manager are created on attach, so they already exist when
        // sendLocation's background thread reads them.
        this.sharedPreferences = context.getSharedPreferences(PROFILE_APP, Context.MODE_PRIVATE);
        this.requestManager = new RequestManager(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so getActivity() inside getCurrentLocation is non-null here.
        getCurrentLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView start");
        final View rootView = inflater.inflate(R.layout.fragment_nearby_tab, container, false);
        me.setSelectedScreen(Me.SelectedScreen.NEARBY);
        if (rootView == null) {
            Log.e(TAG, "rootView is null");
            Log.d(TAG, "onCreateView end");
            return null;
        }

        // The list is built only when the container has a context; otherwise control falls through
        // to switching the activity to the profile screen.
        if (container != null && container.getContext() != null) {
            setHasOptionsMenu(true);
            startTuto(rootView);
            //Pull-To-Refresh
            mPullToRefreshLayout = new PullToRefreshLayout(container.getContext());
            // The pull-to-refresh setup below uses this layout, makes all its children pullable,
            // and sends refreshes to onRefreshStarted.
            mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

            // We can now setup the PullToRefreshLayout
            ActionBarPullToRefresh.from(getActivity())
                    .options(Options.create().scrollDistance(.3f).build())
                    .allChildrenArePullable()
                    .listener(this)
                            // Finally commit the setup to our PullToRefreshLayout
                    .setup(mPullToRefreshLayout);

            //Nearby , daily cooldown selectors
            mNearbySelector = (TextView) rootView.findViewById(R.id.nearby_selector);
            mDailySelector = (TextView) rootView.findViewById(R.id.daily_selector);

            listView = (ListView) rootView.findViewById(R.id.list);
            progressBarList = (ProgressBar) rootView.findViewById(R.id.progressBarList);
            // A cached nearby list, for example when returning to the tab, needs no loading
            // spinner.
            if (!me.getNearBy().isEmpty()) {
                progressBarList.setVisibility(View.GONE);
            }
            // The adapter starts on the nearby list; the selectors later swap its rows through
            // setRowItems.
            nearByListAdapter = new NearByListAdapter(getActivity(),
                    me.getNearBy(), this);
            // Wraps the adapter so rows swing in from the bottom after a 100 ms initial delay; the
            // wrapper is given the list view before it becomes the list's adapter.
            final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                    nearByListAdapter);
            swingBottomInAnimationAdapter.setInitialDelayMillis(100);
            swingBottomInAnimationAdapter.setAbsListView(listView);
            footerView = View.inflate(getActivity(), R.layout.footer_view_nearby, null);
            // The footer is added before setAdapter, which older ListView versions require.
            listView.addFooterView(footerView);
            loadMore = (LinearLayout) footerView.findViewById(R.id.loadMore);
            progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
            loadMore.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listView.setAdapter(swingBottomInAnimationAdapter);
            final View rootViewForImm = rootView;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // Stops if the fragment is already detached, before the input method service
                    // is used.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    } else {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the search keyboard before leaving for the profile list.
                    imm.hideSoftInputFromWindow(rootViewForImm.getWindowToken(), 0);

                    openUserProfilesList(position);
                }
            });

            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the current count plus one more page. For example, with 20 loaded
                    // and a page size of 10, NUMBER becomes 30. The reply replaces the whole
                    // nearby list.
                    NearbyTab.this.getNearByPeople(Me.getDistanceNearby(),
                            NearbyTab.this.me.getNearBy().size() + Me.getNumberNearby());
                    // The footer shows a spinner instead of load-more until onLoadFinished hides
                    // it.
                    NearbyTab.this.loadMore.setVisibility(View.GONE);
                    NearbyTab.this.progressBar.setVisibility(View.VISIBLE);
                }
            });

            mNearbySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active selector is highlighted and the other is greyed.
                    mNearbySelector.setTextColor(getResources().getColor(R.color.main_color));
                    mDailySelector.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    nearByListAdapter.notifyDataSetChanged();
                    // Restores the nearby rows and load-more, then records NEARBY so refreshes and
                    // finished loads target this list.
                    nearByListAdapter.setRowItems(me.getNearBy());
                    nearByListAdapter.notifyDataSetChanged();
                    loadMore.setVisibility(View.VISIBLE);
                    me.setSelectedScreen(Me.SelectedScreen.NEARBY);
                }
            });

            mDailySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDailySelector.setTextColor(getResources().getColor(R.color.main_color));
                    mNearbySelector.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    nearByListAdapter.notifyDataSetChanged();
                    // The daily list has no paging, so load-more is hidden while it is shown.
                    nearByListAdapter.setRowItems(me.getDailyMeet());
                    nearByListAdapter.notifyDataSetChanged();
                    loadMore.setVisibility(View.GONE);
                    me.setSelectedScreen(Me.SelectedScreen.DAILY);
                }
            });

            // With nothing cached, both lists are fetched and the footer stays hidden until the
            // nearby load shows it again.
            if (me.getNearBy().size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                getNearByPeople();
                getDailyPeople();
            } else {
                footerView.setVisibility(View.VISIBLE);
            }

            if (me.getSelectedScreen() == Me.SelectedScreen.DAILY) {
                mDailySelector.performClick();
            }
            Log.d(TAG, "onCreateView end");
            return rootView;
        }
        Activity activity = getActivity();
        Log.d(TAG, "onCreateView end");
        if (activity == null) {
            return null;
        }
        ((MainActivity) activity).displayView(FRAGMENT.PROFILE);
        return rootView;
    }

    //Action bar management
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All search setup is wrapped so that any failure surfaces as a toast of the exception;
        // the menu is still handed to super afterwards.
        try {
            inflater.inflate(R.menu.activity_main_actions, menu);

            this.menu = menu;
            SearchManager searchManager = (SearchManager) getActivity()
                    .getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Search configuration is taken from the host activity's component.
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity()
                    .getComponentName());
            searchView.setSearchableInfo(searchableInfo);
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int position) {
                    // The suggestion position indexes resultItems, which loadUsers fills in
                    // cursor-row order.
                    openUserProfile(resultItems.get(position));
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    openUserProfile(resultItems.get(position));
                    return true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting and every text change both start a new search task; each task
                    // clears and rebuilds the shared results.
                    loadUsers(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    loadUsers(query);
                    return true;
                }
            });
        } catch (Exception e) {
            showToast(e.toString());
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Runs the user search on an AsyncTask and builds the suggestions on the UI thread from the
     * reply; it does nothing while detached.
     */
    private void loadUsers(final String query) {

        if (getActivity() != null) {
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {

                    Log.d("loadUsers", "get con token :" + me.getToken());
                    // The query travels to the request through the shared mParams map.
                    mParams.put("QUERY", query);
                    // The cache keyed by username is emptied before this search's results are put
                    // in.
                    me.getSearchUser().clear();
                    RequestLoader requestLoader = new RequestLoader(getActivity(), Action.searchUser,
                            me.getToken(), mParams);
                    return requestLoader.loadInBackground();
                }

                @Override
                protected void onPostExecute(final JSONObject result) {
                    try {
                        int i = 0;
                        // The results list and the cursor are reset together so that positions
                        // stay aligned.
                        resultItems.clear();
                        cursor = null;
                        cursor = new MatrixCursor(COLUMNS);
                        Log.e(TAG, "onPostExecute begin ,  resultItems.size() = " + resultItems.size());

                        // A missing reply, or a "success" other than 1 (optInt defaults to 0),
                        // selects the local path.
                        if (result == null || result.optInt("success", 0) != 1) {
                            // Fall back to a local search among the nearby people, at most 5 matches
                            List<UserProfile> profiles = me.getNearBy();
                            String queryLowCase = query.toLowerCase();
                            for (UserProfile profile : profiles) {
                                // i counts matches, so after five the next profile hits the break.
                                // The match is a case-insensitive substring test, so "an" matches
                                // "Joanna".
                                if (i < 5) {
                                    if (profile.getPseudo().toLowerCase().contains(queryLowCase)) {
                                        me.getSearchUser().put(profile.getUsername(), profile);
                                        cursor.addRow(createRow(i, profile.getPseudo(),
                                                profile.getLocation(), profile.getUsername()));
                                        resultItems.add(profile);
                                        i++;
                                    }
                                    continue;
                                }
                                break;
                            }
                        } else {
                            Log.d(TAG, result.toString());
                            JSONArray resultsArray = result.getJSONArray("result");
                            int j = 0;
                            // Takes the server results in order, up to five; j walks the array and
                            // i numbers the rows, and the two advance together.
                            while (j < resultsArray.length() && i < 5) {
                                JSONObject json = resultsArray.getJSONObject(j);
                                UserProfile profile = new UserProfile(json);
                                me.getSearchUser().put(profile.getUsername(), profile);
                                cursor.addRow(createRow(i, profile.getPseudo(),
                                        profile.getLocation(), profile.getUsername()));
                                resultItems.add(profile);
                                j++;
                                i++;
                            }
                        }

                        Log.e(TAG, "onPostExecute complete ,  resultItems.size() = " + resultItems.size());
                        if (suggestionsAdapter != null) {
                            suggestionsAdapter.notifyDataSetChanged();
                        }
                        // A new suggestions adapter is built over the fresh cursor for each
                        // completed search.
                        suggestionsAdapter = new SearchSuggestionsAdapter(getActivity(), cursor);
                        searchView.setSuggestionsAdapter(
                                new SearchSuggestionsAdapter(getActivity(), cursor));
                    } catch (JSONException e) {
                        Log.e(TAG, "Load data onPostExecuteFail : " + e.getMessage());
                        e.printStackTrace();
                    }

                }
            }.execute();

        }
    }

    /**
     * Searches synchronously on the calling thread through requestManager, with no five-result
     * cap. It appends to the existing cursor and resultItems without clearing them, and logs any
     * exception instead of throwing.
     */
    private void loadData(String query) {
        try {
            int i = 0;
            mParams.put("QUERY", query);
            me.getSearchUser().clear();
            JSONObject result = requestManager.searchUser(me.getToken(), mParams);
            if (result == null || result.optInt("success", 0) != 1) {
                List<UserProfile> profiles = me.getNearBy();
                query = query.toLowerCase();
                for (UserProfile profile : profiles) {
                    if (profile.getPseudo().toLowerCase().contains(query)) {
                        me.getSearchUser().put(profile.getUsername(), profile);
                        cursor.addRow(createRow(i, profile.getPseudo(),
                                profile.getLocation(), profile.getUsername()));
                        resultItems.add(profile);
                    }
                }
            } else {
                Log.d(TAG, result.toString());
                JSONArray resultsArray = result.getJSONArray("result");
                int j = 0;
                while (j < resultsArray.length()) {
                    JSONObject json = resultsArray.getJSONObject(j);
                    UserProfile profile = new UserProfile(json);
                    me.getSearchUser().put(profile.getUsername(), profile);
                    cursor.addRow(createRow(i, profile.getPseudo(),
                            profile.getLocation(), profile.getUsername()));
                    resultItems.add(profile);
                    j++;
                    i++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to lookup " + query, e);
        }
    }

    /**
     * Builds one suggestion row in COLUMNS order: id, profile icon, pseudo, location, username as
     * intent data, and a never-shortcut marker.
     */
    private Object[] createRow(Integer _id, String text1, String text2, String query) {

        return new Object[]{_id, R.drawable.ic_profile, text1, text2, query,
                SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT};

    }

    /**
     * Get the nearby people from the server
     */

    private void getNearByPeople() {
        // Uses the default distance and count from Me.
        getNearByPeople(Me.getDistanceNearby(), Me.getNumberNearby());
    }

    /**
     * Sends distance and count as strings. restartLoader replaces any running load with the same
     * id, so only the latest request delivers a result.
     */
    private void getNearByPeople(Integer dist, Integer num) {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("DISTANCE", dist.toString());
            bundle.putString("NUMBER", num.toString());
            loaderManager.restartLoader(LOADER_NEARBY, bundle, this);
        }
    }

    /**
     * Get the location of the user
     */
    private void getCurrentLocation() {
        // Needs an attached activity; it is called from onCreate.
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                locationAccuracy = location.getAccuracy();
                Log.e(TAG, "LOCATION ACCURACY = " + location.getAccuracy() + ", currentLatitude = " + currentLatitude + ", currentLongitude = " + currentLongitude);
                // Only fixes better than 100 m are stored and sent, and only while attached; a 150
                // m fix is skipped and a 40 m one is sent.
                if (location.getAccuracy() < 100 && getActivity() != null) {
                    me.setLocation(location);
                    sendLocation();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Only the network provider is used, with a minimum time and distance of 0, so every
        // update reaches the listener.
        if (locationManager.getAllProviders().contains("network"))
            locationManager.requestLocationUpdates("network", 0, 0, locationListener);

    }

    /**
     * Sends Me's location, plus the address parts when Me has an address, to the server on a new
     * thread, using the token stored in preferences.
     */
    private void sendLocation() {
        Log.e(TAG, "sendLocation");
        final Location loc = me.getLocation();
        if (loc != null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("LATITUDE", Double.toString(loc.getLatitude()));
            params.put("LONGITUDE", Double.toString(loc.getLongitude()));
            AddressField address = me.getAddressField();
            if (address != null) {
                String num = "";
                if ((address.getNum()) != null) {
                    // Keeps only the leading digits of the house number: "12bis" gives "12", while
                    // "B3" gives "" because the loop breaks on the first character.
                    for (char c : address.getNum().toCharArray()) {
                        if (c >= '0' && c <= '9') {
                            num += c;
                        } else {
                            break;
                        }
                    }
                }
                params.put("ADDRESS_NUM", num);
                params.put("ADDRESS_STREET", address.getStreet());
                params.put("ADDRESS_CITY", address.getCity());
                params.put("ADDRESS_COUNTRY", address.getCountry());
                params.put("ADDRESS_COUNTRY_CODE", address.getCountryCode());
                params.put("ADDRESS_ZIP_CODE", address.getZipcode());
            }
            try {
                // The request runs on a plain thread and is skipped when the manager or
                // preferences are missing.
                new Thread(new Runnable() {
                    public void run() {
                        if (requestManager != null && sharedPreferences != null && params != null && !params.isEmpty()) {
                            requestManager.setLocation(sharedPreferences.getString("TOKEN", null), params);
                        }
                    }
                }).start();
            } catch (Exception rhe) {

            }
            Log.e(TAG, "Location updated");
        }
    }

    /**
     * Get people that user can meet daily
     */
    private void getDailyPeople() {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            // The daily loader takes no bundle; its request uses whatever mParams already holds.
            loaderManager.restartLoader(LOADER_DAILY, null, this);
        }
    }

    /**
     * Open the UserProfilesList fragment
     *
     * @param position The position of the user clicked
     */
    public void openUserProfilesList(int position) {
        Activity activity = getActivity();
        if (activity != null) {
            // The clicked position is stored in Me for the profile-list screen to read.
            me.setPositionProfileClicked(position);
            ((MainActivity) activity).displayView(FRAGMENT.PROFILE_LIST);
        }
    }

    /**
     * Hands the profile over through Me's temporary slot rather than the intent; the extra only
     * marks the new MainActivity as showing another user's profile.
     */
    private void openUserProfile(UserProfile profile) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        me.setTmpProfile(profile);
        intent.putExtra("OTHER_PROFILE", true);

        startActivity(intent);

    }

    /**
     * Add a user to the wishlist
     *
     * @param profile The user to add
     */
    @Override
    public void addUserToWishList(UserProfile profile) {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("NAME", profile.getUsername());
            bundle.putString("ACTION", "add");
            // Starts the wishlist request and shows a wait dialog kept in a field, so that
            // onLoadFinished can dismiss it.
            loaderManager.restartLoader(LOADER_ADD_TO_WISHLIST, bundle, this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.wishlist));
            builder.setMessage(getResources().getString(R.string.wait));
            ProgressBar progressBar = new ProgressBar(getActivity());
            builder.setView(progressBar);
            builder.setCancelable(true);

            mAlertWizzList = builder.create();
            mAlertWizzList.show();

        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        RequestLoader requestLoader = null;
        switch (id) {
            case LOADER_NEARBY:
                mParams.put("DISTANCE", args.getString("DISTANCE"));
                mParams.put("NUMBER", args.getString("NUMBER"));
                requestLoader = new RequestLoader(getActivity(), Action.loadNearby,
                        me.getToken(), mParams);
                break;

            case LOADER_ADD_TO_WISHLIST:
                mParams.put("NAME", args.getString("NAME"));
                mParams.put("ACTION", args.getString("ACTION"));
                requestLoader = new RequestLoader(getActivity(), Action.addUserWishList,
                        me.getToken(), mParams);
                break;
            case LOADER_DAILY:
                requestLoader = new RequestLoader(getActivity(), Action.loaderDaily,
                        me.getToken(), mParams);
                break;
        }
        return requestLoader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // A null reply shows a toast and stops the refresh indicator without any per-id handling,
        // so spinners stay as they were.
        if (data == null || loader == null) {
            if (getActivity() != null) {
                showToast(getResources().getString(R.string.server_unavailable));
            }
            mPullToRefreshLayout.setRefreshComplete();
            return;
        }
        switch (loader.getId()) {
            case LOADER_NEARBY:
                progressBarList.setVisibility(View.GONE);
                try {
                    // getInt throws when "success" is missing, which leads to the error toast. On
                    // success the list is cleared and rebuilt from "results"; otherwise it is left
                    // as is.
                    if (data.getInt("success") == 1) {
                        me.getNearBy().clear();
                        for (int i = 0; i < data.getJSONArray("results").length(); i++) {
                            JSONObject json =
                                    (JSONObject) data.getJSONArray("results").get(i);
                            UserProfile userProfile = new UserProfile(json);
                            me.getNearBy().add(userProfile);
                        }


                    }
                    nearByListAdapter.notifyDataSetChanged();
                    footerView.setVisibility(View.VISIBLE);
                    // Load-more reappears only when the nearby list is the one on screen.
                    if (me.getSelectedScreen() == Me.SelectedScreen.NEARBY) {
                        loadMore.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    showToast(getResources().getString(R.string.unable_to_update_nearby_list));
                }
                break;
            case LOADER_ADD_TO_WISHLIST:
                // The wait dialog is closed before the outcome is checked, so it goes away on
                // failure too.
                mAlertWizzList.dismiss();
                // The profile is added only when "success" is 1 and a "result" object is present;
                // the main activity receives it.
                if (data.optInt("success", 0) == 1 && data.has("result")) {
                    try {
                        Activity activity = getActivity();
                        if (activity != null) {
                            UserProfile userProfile = new UserProfile(data.getJSONObject("result"));
                            ((MainActivity) activity).addUserToWishList(userProfile);
                            nearByListAdapter.notifyDataSetChanged();
                            showToast(getResources().getString(R.string.member_added_to_wishlist));
                        } else {
                            return;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, e.toString());
                    }
                }
                break;
            case LOADER_DAILY:
                progressBarList.setVisibility(View.GONE);
                try {
                    if (data.getInt("success") == 1) {
                        me.getDailyMeet().clear();
                        for (int i = 0; i < data.getJSONArray("results").length(); i++) {
                            // Each daily entry wraps its profile under "saw".
                            JSONObject profile = ((JSONObject) data.getJSONArray("results").get(i)).getJSONObject("saw");
                            UserProfile userProfile = new UserProfile(profile);
                            me.getDailyMeet().add(userProfile);
                        }
                    }
                    nearByListAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    showToast(getResources().getString(R.string.unable_to_update_daily_list));
                }
                break;
        }
        // Stops the refresh indicator after every loader id.
        mPullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Does nothing while detached, so late callbacks do not crash.
     */
    private void showToast(String message) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A refresh reloads only the list that is currently selected.
        SoundPlayer.play(getActivity(), R.raw.sound_reload, false);
        if (me.getSelectedScreen() == Me.SelectedScreen.NEARBY) {
            getNearByPeople();
        } else {
            getDailyPeople();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The fragment is still attached during onDestroy, so getActivity() is available for
        // removing the updates.
        super.onDestroy();
        // getCurrentLocation requested the updates in onCreate.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Shows a scroll hint on the first three visits, counted by "check_nearby". After 1 s the
     * image slides down 400 px over 2 s. At DELAYED_TUTO (4 s) the counter goes up, the image
     * fades and is hidden; a count of 2 shows the hint once more and then becomes 3.
     */
    private void startTuto(View rootView) {
        imageViewTuto = (ImageView) rootView.findViewById(R.id.tuto_scroll);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                PROFILE_APP, Context.MODE_PRIVATE);
        if (sharedPreferences.getInt("check_nearby", 0) < 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 400.0f);
                    animation.setDuration(2000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewTuto.getLayoutParams();
                            // The translate animation does not move the view's layout, so the same
                            // 400 px added to the top margin keeps the image where the animation
                            // left it.
                            params.topMargin += 400;
                            imageViewTuto.setLayoutParams(params);
                        }
                    });
                    imageViewTuto.startAnimation(animation);
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The counter only goes up when this delayed runnable runs.
                    editor.putInt("check_nearby", sharedPreferences.getInt("check_nearby", 0) + 1);
                    editor.commit();
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(700);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    imageViewTuto.startAnimation(alphaAnimation);
                    imageViewTuto.setVisibility(View.GONE);
                }
            }, DELAYED_TUTO);

        } else {
            imageViewTuto.setVisibility(View.GONE);
        }
    }
}
