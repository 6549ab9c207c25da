/*
 * Shows a two-column grid of user cards for one page, either the daily-luck list or the nearby
 * list, chosen by the PageType argument given to newInstance. Each resume registers the fragment
 * on the EventBus and calls onUpdate. onUpdate asks injectedMe to reload the page's list and
 * starts location updates. Lists come back as OnLoadNearByDailyLuckListEvent, are stored in
 * injectedMe and pushed into the adapter. Each location fix is reverse-geocoded on a worker
 * thread, and fixes under 100 m accuracy are posted to the server, which triggers another list
 * refresh. The options menu adds a user search whose results feed a suggestions cursor sorted by
 * visibility.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.OnSearchFinishedCallback;
import com.dalnoria.social.wizzluck.OnUIChangeCallback;
import com.dalnoria.social.wizzluck.OnUpdateData;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.PeopleCardAdapter;
import com.dalnoria.social.wizzluck.adapter.SearchSuggestionsAdapter;
import com.dalnoria.social.wizzluck.data.InjectedMe;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.events.OnLoadNearByDailyLuckListEvent;
import com.dalnoria.social.wizzluck.events.OnProfileUpdatedEvent;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.model.AddressField;
import com.dalnoria.social.wizzluck.model.ProfilePicture;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.SoundPlayer;
import com.dalnoria.social.wizzluck.utils.Tools;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * One instance serves one page type for its whole life. It also acts as loader callback,
 * pull-to-refresh listener and the card adapter's button and UI-change listener.
 */
public class NearByDailyLuckChildFragment extends RoboFragment implements
    LoaderManager.LoaderCallbacks<JSONObject>, OnRefreshListener, OnUpdateData,
        PeopleCardAdapter.PeopleCardButtonClickListener, OnUIChangeCallback {

  /**
   * Loader id handled in onCreateLoader; the args Bundle must carry "NAME" and "ACTION" strings,
   * which are copied into mParams.
   */
  public static final int LOADER_ADD_TO_WISHLIST = 99;

  /**
   * Bundle key under which newInstance stores the PageType that onViewCreated reads back.
   */
  private static final String PAGE_TYPE_ARGS = "page_type";

  private static final String TAG = "DailyLuckTabFragment";

  /**
   * Loader ids are matched in both onCreateLoader and onLoadFinished, so each id must stay
   * distinct from the others, including LOADER_ADD_TO_WISHLIST.
   */
  private static final int LOADER_NEARBY = 60;
  private static final int LOADER_DAILY = 666666666;

  private TextView emptyView;
  private View dataContainer;

  /**
   * Both are set in onAttach; the worker thread in sendLocation checks them for null before
   * posting.
   */
  private RequestManager requestManager;
  private SharedPreferences sharedPreferences;

  @InjectView(R.id.swipe_refresh)
  SwipeRefreshLayout swipeRefreshLayout;

  @Inject
  TutorialManager tutorialManager;


  @Inject IntentManager intentManager;

  private PeopleCardAdapter peopleCardAdapter;
  private PageType pageType;
  /**
   * Holds the dailyMeet and nearBy lists the adapter is built from; onLoadFinished and onUIChange
   * change these lists in place rather than replacing them.
   */
  private Me profileMe = Me.getInstance();
  /**
   * Shared by every loader created here and never cleared in this class, so keys put for one
   * loader are still present when another loader is created.
   */
  private HashMap<String, String> mParams = new HashMap<>();


  private LocationManager locationManager;
  private float locationAccuracy;
  private PullToRefreshLayout mPullToRefreshLayout;




  private RelativeLayout frameLayout;

  private Geocoder geocoder;

  private SearchView searchView;
  private SearchSuggestionsAdapter suggestionsAdapter;
  /**
   * Last search results in the same order as the suggestion cursor; onSuggestionClick indexes into
   * it by cursor position, so the two must be replaced together.
   */
  private List<UserProfile> searchList;

  @Inject
  InjectedMe injectedMe;

  private RecyclerView rvPeopleList;

  /**
   * Called with the results of injectedMe.searchForUsers, started from onQueryTextChange.
   */
  private OnSearchFinishedCallback searchFinishedCallback = new OnSearchFinishedCallback() {
    @Override
    public void onFinish(List<UserProfile> resultList) {
      Collections.sort(resultList, new Comparator<UserProfile>() {
        @Override
        public int compare(UserProfile lhs, UserProfile rhs) {
          // Sorts by descending visibility: for lhs 3 and rhs 7 it returns 4, so the profile with
          // 7 comes first.
          return rhs.getVisibility() - lhs.getVisibility();
        }
      });
      // searchList is set before the cursor changes, so a click on a new suggestion row always
      // finds the matching profile.
      searchList = resultList;
      Cursor cursor = getCursorFromList(resultList);
      suggestionsAdapter.changeCursor(cursor);
    }

    // A failed search leaves the previous suggestions and searchList in place.
    @Override
    public void onFail() {
    }
  };

  /**
   * Stores the page type in the arguments so it survives fragment re-creation by the framework.
   */
  public static NearByDailyLuckChildFragment newInstance(PageType pageType) {
    NearByDailyLuckChildFragment frg = new NearByDailyLuckChildFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(PAGE_TYPE_ARGS, pageType);
    frg.setArguments(bundle);
    return frg;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The "TOKEN" entry of this preferences file is the auth token that sendLocation sends with
    // the location.
    sharedPreferences = context.getSharedPreferences("PROFILE_APP", Context.MODE_PRIVATE);
    requestManager = new RequestManager(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this flag the framework would not call onCreateOptionsMenu, and the search view
    // would not be set up.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_nearby_daily_luck_child, container, false);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Built here and used later on the location listener's worker thread for reverse geocoding.
    geocoder = new Geocoder(getActivity(), Locale.getDefault());

    pageType = (PageType) getArguments().getSerializable(PAGE_TYPE_ARGS);
    // Marks the NEARBY screen as selected for both page types.
    injectedMe.setSelectedScreen(Me.SelectedScreen.NEARBY);

    // Must run before any onUpdate, since getCurrentLocation and onStop both use locationManager.
    initLocationManager();

    rvPeopleList = (RecyclerView) view.findViewById(R.id.rv_people_list);
    // Two columns, scrolling vertically.
    rvPeopleList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

    view.findViewById(R.id.tv_daily_luck_page_header)
            .setVisibility(pageType == PageType.DAILY_LUCK ? View.VISIBLE : View.GONE);

    dataContainer = view.findViewById(R.id.near_by_daily_luck_data_container);
    emptyView = (TextView) view.findViewById(R.id.tv_empty_view);

    // The adapter gets the profileMe list for this page. The empty-view text is only chosen when
    // that list is empty at view creation.
    if (pageType == PageType.DAILY_LUCK) {
      peopleCardAdapter = new PeopleCardAdapter(getActivity(), profileMe.getDailyMeet(),
              pageType, this, intentManager, tutorialManager);
      if (profileMe.getDailyMeet().isEmpty()) {
        emptyView.setText(R.string.you_haven_t_crossed_path_with_anyone_today);
      }
    } else if (pageType == PageType.NEAR_BY) {
      peopleCardAdapter = new PeopleCardAdapter(getActivity(), profileMe.getNearBy(), pageType,
              this, intentManager, tutorialManager);
      if (profileMe.getNearBy().isEmpty()) {
        emptyView.setText(R.string.there_is_no_one_nearby);
      }
    }

    rvPeopleList.setAdapter(peopleCardAdapter);

    // A swipe shows the spinner and runs a full update; the spinner is turned off when the list
    // event arrives in onEvent.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        NearByDailyLuckChildFragment.this.onUpdate();
      }
    });

    // Sets the initial empty-view and container visibility from whatever list profileMe already
    // holds.
    refreshEmptyViewState(peopleCardAdapter.getItemCount());

    ((MainActivity) getActivity()).switchNavigationDrawerToggle(false);

  }

  @Override
  public void onResume() {
    super.onResume();

    // EventBus rejects a second registration of the same subscriber, so the check is needed.
    // Because of it, the automatic onUpdate runs only on the first resume after each onStop.
    if(!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
      onUpdate();
    }

    if (peopleCardAdapter != null) {
      // Null when onViewCreated has not built the adapter.
      peopleCardAdapter.tryToShowTutorial();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // Pairs with the guarded register in onResume; events sent while stopped are not delivered
    // here. The location updates stop too; onResume's refresh asks for them again.
    EventBus.getDefault().unregister(this);
    // Stops the fixes requested by getCurrentLocation so the listener no longer runs while
    // stopped.
    locationManager.removeUpdates(locationListener);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Found by EventBus through the onEvent method name; it can arrive on the posting thread, so UI
   * work is moved to the main thread below.
   */
  public void onEvent(final OnLoadNearByDailyLuckListEvent loadNearByDailyLuckListEvent) {

    // Both pages receive both lists; each page takes only its own.
    if (loadNearByDailyLuckListEvent.getPageType() != pageType) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // usersCount stays 0 for a null or empty list, and then refreshEmptyViewState shows the
        // empty view. In that case the stored list and adapter keep their previous contents.
        int usersCount = 0;

        if (loadNearByDailyLuckListEvent.getUsers() == null
                || loadNearByDailyLuckListEvent.getUsers().isEmpty()) {
          emptyView.setVisibility(View.VISIBLE);
        } else {
          usersCount = loadNearByDailyLuckListEvent.getUsers().size();
          if (loadNearByDailyLuckListEvent.getPageType() == PageType.DAILY_LUCK) {
            // The new list is stored in injectedMe first, and then the adapter is told to reload
            // the profiles for this page type.
            injectedMe.setDailyMeet(loadNearByDailyLuckListEvent.getUsers());
            peopleCardAdapter.setUserProfiles(pageType);
          }
          if (loadNearByDailyLuckListEvent.getPageType() == PageType.NEAR_BY) {
            injectedMe.setNearBy(loadNearByDailyLuckListEvent.getUsers());
            peopleCardAdapter.setUserProfiles(pageType);
          }
          emptyView.setVisibility(View.GONE);
        }
        // Clears the spinner started by a swipe, whether or not users arrived.
        swipeRefreshLayout.setRefreshing(false);
        refreshEmptyViewState(usersCount);
        peopleCardAdapter.tryToShowTutorial();
      }
    });
  }

  /**
   * Any profile change reloads the page's list and asks for a new location.
   */
  public void onEvent(OnProfileUpdatedEvent event) {
    onUpdate();
  }

  /**
   * Card button clicks are accepted but have no effect on this page.
   */
  @Override
  public void onCardButtonClick(PeopleCardAdapter.CardButtonType cardButtonType, final UserProfile userProfile, int position) {


  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      inflater.inflate(R.menu.activity_main_actions, menu);
      SearchManager searchManager =
          (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
      searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
      SearchableInfo searchableInfo =
          searchManager.getSearchableInfo(getActivity().getComponentName());
      searchView.setSearchableInfo(searchableInfo);

      // Starts with an empty cursor that has the same columns as later results, so the adapter's
      // column layout is fixed from the start.
      suggestionsAdapter = new SearchSuggestionsAdapter(getActivity(), getCursorFromList(new ArrayList<UserProfile>()));

      searchView.setSuggestionsAdapter(suggestionsAdapter);
      searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
          return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
          Tools.hideKeyboard(getActivity());
          // The click position indexes searchList directly, which relies on the cursor rows being
          // in searchList order.
          openUserProfile(searchList.get(position));
          return true;
        }
      });
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          // Submitting does nothing more; searches run only as the text changes.
          return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
          // An empty query starts no search and leaves the last suggestions showing.
          if (!TextUtils.isEmpty(query)) {
            try {
            // URL-encodes the query before it is sent, for example "ann marie" becomes
            // "ann+marie". If UTF-8 is refused, the raw text is used.
            query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            injectedMe.searchForUsers(query, searchFinishedCallback);
          }
          return true;
        }
      });
    } catch (Exception e) {
      // Any failure while building the menu is only shown as a toast with the exception text, and
      // the menu stays as far as it got.
      showToast(e.toString());
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Opens MainActivity on another user's profile. The profile is stored as injectedMe's tmp
   * profile and also passed under the "_id" extra, with "OTHER_PROFILE" set to true.
   */
  private void openUserProfile(UserProfile user) {
    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
    injectedMe.setTmpProfile(user);
    mainIntent.putExtra("OTHER_PROFILE", true);
    mainIntent.putExtra("_id", user);
    startActivity(mainIntent);
  }

  /**
   * Builds one cursor row per profile, in list order. The "_id" column is the one Android cursor
   * adapters require, and a profile without a picture gets an empty avatar string.
   */
  private Cursor getCursorFromList(List<UserProfile> resultList) {
    String[] columns = new String[] {"_id", "pseudo", "location", "avatar"};
    MatrixCursor cursor = new MatrixCursor(columns);
    for (UserProfile userProfile : resultList) {
      String pictureUrl = "";
      if (userProfile.getProfilePicture() != null) {
        pictureUrl = userProfile.getProfilePicture().getUrl();
      }
      cursor.addRow(new Object[] {userProfile.getId(), userProfile.getFirstName(),
          userProfile.getLocation(), pictureUrl});
    }
    return cursor;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The earth action opens the notification fragment in the hosting MainActivity; other items
      // go to the default handling.
      case R.id.action_earth:
        ((MainActivity) getActivity()).showNotificationFragment();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void initLocationManager() {
    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Does nothing when the fragment is detached, when neither fine nor coarse location permission
   * is granted, or when neither provider exists. With a minimum time and distance of 0, every fix
   * reaches locationListener.
   */
  private void getCurrentLocation() {

    if (getContext() != null) {
      if ((ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) ==
              PackageManager.PERMISSION_GRANTED ||
              ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                      PackageManager.PERMISSION_GRANTED) &&
              locationManager != null) {

        // Prefer the network provider, fall back to GPS
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
      }
    }
  }

  /**
   * Runs on the location listener's worker thread. It returns early if no location has been stored
   * yet, so the address alone is never sent.
   */
  private void sendLocation() {
    Log.e(TAG, "sendLocation via refresh");

    final Location currentLocation = profileMe.getLocation();
    if (currentLocation == null) {
      return;
    }

    // Coordinates are sent as decimal strings. Address keys are added only when a reverse-geocoded
    // address is stored; null parts are put as null values.
    final HashMap<String, String> params = new HashMap<>();
    params.put("LATITUDE", Double.toString(currentLocation.getLatitude()));
    params.put("LONGITUDE", Double.toString(currentLocation.getLongitude()));

    final AddressField addressField = profileMe.getAddressField();
    if(addressField != null) {
      // Keep only the leading digits of the street number
      String streetNum = "";
      if(addressField.getNum() != null) {
        for (char ch : addressField.getNum().toCharArray()) {
          if (ch >= '0' && ch <= '9') {
            streetNum += ch;
          } else {
            break;
          }
        }
      }
      params.put("ADDRESS_NUM", streetNum);
      params.put("ADDRESS_STREET", addressField.getStreet());
      params.put("ADDRESS_CITY", addressField.getCity());
      params.put("ADDRESS_COUNTRY", addressField.getCountry());
      params.put("ADDRESS_COUNTRY_CODE", addressField.getCountryCode());
      params.put("ADDRESS_ZIP_CODE", addressField.getZipcode());

    }

    try {
      // The request runs on its own thread. Only a non-null server reply triggers refresh, so the
      // list is reloaded around the newly sent position.
      new Thread(new Runnable() {
        @Override
        public void run() {

          if (requestManager != null
                  && sharedPreferences != null
                  && params != null
                  && !params.isEmpty()) {
            JSONObject result = requestManager.setLocation(
                    sharedPreferences.getString("TOKEN", null), params
            );
            if (result != null) {
              refresh();
            }
          }
        }
      }).start();
    } catch (Exception e) {
      e.printStackTrace();
    }


    Log.e(TAG, "Location updated");
  }

  /**
   * Each case builds a RequestLoader with the user's token and the shared mParams; an unknown id
   * returns null.
   */
  @Override
  public Loader<JSONObject> onCreateLoader(int loaderId, Bundle args) {

    RequestLoader loader = null;

    switch (loaderId) {


      case LOADER_ADD_TO_WISHLIST: {

          mParams.put("NAME", args.getString("NAME"));
          mParams.put("ACTION", args.getString("ACTION"));
          loader = new RequestLoader(getActivity(), Action.addUserWishList, injectedMe.getToken(), mParams);
        break;
      }

      case LOADER_NEARBY: {
        // The args Bundle comes from getNearByPeople(Integer, Integer), which stores both values
        // as strings.
        mParams.put("DISTANCE", args.getString("DISTANCE"));
        mParams.put("NUMBER", args.getString("NUMBER"));
        loader = new RequestLoader(getActivity(), Action.loadNearby, injectedMe.getToken(), mParams);
        break;
      }

      case LOADER_DAILY:
        // Uses mParams as they stand, with nothing added for this id.
        loader = new RequestLoader(getActivity(), Action.loaderDaily, injectedMe.getToken(), mParams);
        break;

    }
    return loader;
  }

  /**
   * A reply with "success" equal to 1 replaces the page's list with the fixed list from
   * getNearByMock or getDailyLuckMock for the interest flag. Any other value keeps the current
   * list. The adapter is refreshed in both cases. A reply without "success" throws JSONException,
   * which is only logged, and a null reply shows the server-unavailable toast.
   */
  @Override
  public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

    if (data != null && loader != null) {
      try {
        switch (loader.getId()) {
          case LOADER_NEARBY: {
            JSONObject json = data;
            if(json.getInt("success") == 1) {
              profileMe.getNearBy().clear();
              profileMe.getNearBy().addAll(getNearByMock(injectedMe.getProfile().getFilterMe().getInterestedPlusFemale()));
            }
            refreshAdapter();
            break;
          }
          case LOADER_DAILY: {
            JSONObject json = data;
            if (json.getInt("success") == 1) {
              profileMe.getDailyMeet().clear();
              profileMe.getDailyMeet().addAll(getDailyLuckMock(injectedMe.getProfile().getFilterMe().getInterestedPlusFemale()));
            }
            refreshAdapter();
            break;
          }
        }
      } catch (JSONException jException) {
        Log.d(TAG, jException.toString());
      }
    } else {
      if (getActivity() != null) {
        showToast(getResources().getString(R.string.server_unavailable));
      }
    }
    mPullToRefreshLayout.setRefreshComplete();
  }

  @Override
  public void onLoaderReset(Loader<JSONObject> loader) {
  }

  @Override
  public void onRefreshStarted(View view) {
    // Plays the reload sound, then runs the same update as a swipe.
    SoundPlayer.play(getActivity(), R.raw.sound_reload, false);
    onUpdate();
  }

  /**
   * Any page type other than NEAR_BY is refreshed as the daily-luck list; results arrive later
   * through onEvent.
   */
  private void refresh() {
      if (pageType == PageType.NEAR_BY) {
        getNearByPeople();
      } else {
        getDailyPeople();
    }
  }

  /**
   * Redraws every card, then updates the empty view from the adapter's current count.
   */
  private void refreshAdapter() {
    peopleCardAdapter.notifyDataSetChanged();
    refreshEmptyViewState(peopleCardAdapter.getItemCount());
  }

  /**
   * A count of 0 or less shows the empty view and hides the data container; any positive count
   * does the opposite.
   */
  private void refreshEmptyViewState(int count) {
    boolean hasData = (count > 0);
    emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    dataContainer.setVisibility(hasData ? View.VISIBLE : View.GONE);
  }

  /**
   * Skipped when detached, since a toast needs a context.
   */
  private void showToast(String msg) {
    if (getActivity() != null) {
      Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  /**
   * Only starts the reload in injectedMe; the list arrives as an OnLoadNearByDailyLuckListEvent.
   */
  private void getNearByPeople() {
    injectedMe.refreshNearByList();
  }

  /**
   * restartLoader drops any running LOADER_NEARBY request and starts a new one with these values.
   */
  private void getNearByPeople(Integer distance, Integer number) {
    LoaderManager loaderManager = getLoaderManager();
    if (loaderManager != null) {
      Bundle bundle = new Bundle();
      bundle.putString("DISTANCE", distance.toString());
      bundle.putString("NUMBER", number.toString());
      loaderManager.restartLoader(LOADER_NEARBY, bundle, this);
    }
  }

  private void getDailyPeople() {
    injectedMe.refreshDailyLuckList();
  }

  /**
   * Returns a fixed set of profiles built in code, choosing between two sets by the interest flag.
   * The same profiles partly recur in getDailyLuckMock.
   */
  private List<UserProfile> getNearByMock(boolean isInterestedInGirls) {
    List<UserProfile> userProfiles = new ArrayList<>();
    if (isInterestedInGirls) {
      userProfiles.add(new UserProfile("Psevdonim", new ProfilePicture(1, "", 600, 800, true, true,
              "http://o-krasote.com/wp-content/uploads/2015/09/Beautiful-Asian-Girls-Pretty-Faces-Wallpaper-For-Desktop-Smiling-Face-752x490.jpg"), 24, false, 2.45, false));
      userProfiles.add(new UserProfile("Kate", new ProfilePicture(1, "", 600, 800, true, true,
              "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcSSPsamt8njyUuBoWH4NXfM5-dTvfMntkmfvbKFK5q4ruXlBiYk"), 42, false, 0.45, false));
      userProfiles.add(new UserProfile("Girl", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www.imagesfb.com/pictures/pic_1437943278_821.jpg"), 33, true, 0.001, false));
      userProfiles.add(new UserProfile("Julia", new ProfilePicture(1, "", 600, 800, true, true,
              "http://cdnstatic.visualizeus.com/thumbs/24/69/possiblestorycharacters,portrait,soft,girl,faces,stock-2469b8ee58799175f67daeaccabccf82_h.jpg"), 18, false, 10.45, false));
      userProfiles.add(new UserProfile("Veronika", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www.zastavki.com/pictures/originals/2014/Girls___Models____Actress_portrait_of_Keira_060461_.jpg"), 25, true, 20.45, false));
    } else {
      userProfiles.add(new UserProfile("John", new ProfilePicture(1, "", 600, 800, true, true,
              "https://s-media-cache-ak0.pinimg.com/236x/36/7c/01/367c014320187b18430f33f5d9063696.jpg"), 24, false, 2.45, true));
      userProfiles.add(new UserProfile("Alex", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www.one2onephotography.ca/image/portrait/men/men-images-3.jpg"), 42, false, 0.45, true));
      userProfiles.add(new UserProfile("William", new ProfilePicture(1, "", 600, 800, true, true,
              "http://cdn.trendhunterstatic.com/thumbs/matt-bomer-men-s-health.jpeg"), 33, false, 0.001, true));
    }
    return userProfiles;
  }

  /**
   * Same pattern as getNearByMock, with a different selection and order for each interest flag.
   */
  private List<UserProfile> getDailyLuckMock(boolean isInterestedInGirls) {
    List<UserProfile> userProfiles = new ArrayList<>();
    if (isInterestedInGirls) {
      userProfiles.add(new UserProfile("Girl", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www.imagesfb.com/pictures/pic_1437943278_821.jpg"), 33, true, 0.001, false));
      userProfiles.add(new UserProfile("Kate", new ProfilePicture(1, "", 600, 800, true, true,
              "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcSSPsamt8njyUuBoWH4NXfM5-dTvfMntkmfvbKFK5q4ruXlBiYk"), 42, true, 0.45, false));
      userProfiles.add(new UserProfile("Psevdonim", new ProfilePicture(1, "", 600, 800, true, true,
              "http://o-krasote.com/wp-content/uploads/2015/09/Beautiful-Asian-Girls-Pretty-Faces-Wallpaper-For-Desktop-Smiling-Face-752x490.jpg"), 24, false, 2.45, false));
    } else {
      userProfiles.add(new UserProfile("Piter", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www3.pictures.zimbio.com/gi/Mexico+Men+Official+Olympic+Football+Team+lisXTSe5WS4l.jpg"), 42, false, 0.45, true));
      userProfiles.add(new UserProfile("David", new ProfilePicture(1, "", 600, 800, true, true,
              "http://photos.example/wp-content/uploads/2016/04/010.jpg"), 24, false, 2.45, true));
      userProfiles.add(new UserProfile("Alex", new ProfilePicture(1, "", 600, 800, true, true,
              "http://www.one2onephotography.ca/image/portrait/men/men-images-3.jpg"), 42, false, 0.45, true));
      userProfiles.add(new UserProfile("John", new ProfilePicture(1, "", 600, 800, true, true,
              "https://s-media-cache-ak0.pinimg.com/236x/36/7c/01/367c014320187b18430f33f5d9063696.jpg"), 24, false, 2.45, true));
      userProfiles.add(new UserProfile("William", new ProfilePicture(1, "", 600, 800, true, true,
              "http://cdn.trendhunterstatic.com/thumbs/matt-bomer-men-s-health.jpeg"), 33, true, 0.001, true));
    }
    return userProfiles;
  }



  /**
   * The list reload starts before the location request, so the first result reflects the last
   * stored position. An accurate new fix can then cause a second reload through sendLocation.
   */
  @Override
  public void onUpdate() {
    refresh();
    getCurrentLocation();
  }

  public void setFrameLayout(RelativeLayout frameLayout) {
    this.frameLayout = frameLayout;
  }

  // Reverse-geocodes each fix and sends it to the server once it is accurate enough
  LocationListener locationListener = new LocationListener() {
    // Geocoding and the network call can block, so each fix is handled on a new thread. Several
    // threads may run at once when fixes arrive quickly.
    public void onLocationChanged(final Location location) {
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          locationAccuracy = location.getAccuracy();

          Log.e("DailyLuckTabFragment", "LOCATION ACCURACY = " + location.getAccuracy()
              + ", currentLatitude = " + location.getLatitude() + ", currentLongitude = "
              + location.getLongitude());

          List<Address> addresses = null;
          try {
            // At most one address is asked for. An IOException leaves addresses null, and the
            // previously stored address is kept.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
          } catch (IOException e) {
            e.printStackTrace();
          }
          if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            AddressField addressField = new AddressField();
            addressField.setNum(address.getSubThoroughfare());
            addressField.setStreet(address.getThoroughfare());
            addressField.setCity(address.getLocality());
            addressField.setCountry(address.getCountryName());
            addressField.setCountryCode(address.getCountryCode());
            addressField.setZipcode(address.getPostalCode());
            injectedMe.setAddressField(addressField);
          }

          // Accuracy is a radius in metres: a 65 m fix is stored and sent, while a 150 m fix only
          // updates the address. Nothing is stored or sent once the fragment is detached.
          if(location.getAccuracy() < 100 && getActivity() != null) {
            injectedMe.setLocation(location);
            sendLocation();
          }

        }
      });
      thread.start();
    }
    public void onStatusChanged(String provider, int status, Bundle extras) { }
    public void onProviderEnabled(String provider) { }
    public void onProviderDisabled(String provider) { }
  };

  @Override
  public void onUIChange(ActionType actionType, UserProfile userProfile) {
    // Only REMOVE is handled. It removes from this page's profileMe list using the profile's
    // getCurrentPositionOfProfileInView value, and other action types are ignored.
    switch (actionType) {
      case REMOVE:
        if (pageType == PageType.DAILY_LUCK) {
          profileMe.getDailyMeet().remove(userProfile.getCurrentPositionOfProfileInView());
        } else if (pageType == PageType.NEAR_BY) {
          profileMe.getNearBy().remove(userProfile.getCurrentPositionOfProfileInView());
        }
        break;
    }
  }
}
