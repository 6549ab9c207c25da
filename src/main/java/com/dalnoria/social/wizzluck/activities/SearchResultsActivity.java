/*
 * Shows users matching a search, either from the suggestions already held in Me's search map or
 * from a server request made through a loader. handleIntent handles ACTION_SEARCH by listing the
 * results and ACTION_VIEW by opening one suggestion directly. The search map is keyed by pseudo
 * and is shared with other screens, so it is cleared when a new search arrives and when this
 * search screen finishes. Choosing a user hands the profile to MainActivity through Me.
 */
package com.dalnoria.social.wizzluck.activities;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.NearByListAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.Action;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * The only loader id this screen uses; onCreateLoader and onLoadFinished switch on it.
     */
    public static final int LOADER_SEARCH = 0x000001;
    private static final String TAG = "SearchResultsActivity";
    private String query;
    private ListView listView;
    private NearByListAdapter searchListAdapter;
    private ProgressBar progressBar;
    private Me me = Me.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        Log.e(TAG, "SearchResultsActivity launched");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.layout_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.list);
        // Both adapters are built from the map's values() in iteration order, so walking values()
        // to the clicked position finds the same user, as long as the map has not changed since.
        // For position 2, the third value is opened.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = 0;
                for (UserProfile u : me.getSearchUser().values()) {
                    if (index == position) {
                        openUserProfile(u);
                    }
                    index++;
                }

            }
        });

        // Verify the action and get the query
        handleIntent(getIntent());
    }

    /**
     * setIntent keeps getIntent() in step with the latest search when the activity is reused. The
     * results of the last search are dropped, so a new search asks the server.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            me.getSearchUser().clear();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            Log.d(TAG, query);
            // When Me already holds results (the suggestions shown while typing), they are shown
            // as they are and no request is sent. This screen's own results go when it finishes.
            if (me.getSearchUser().size() == 0) {
                // restartLoader makes a new loader, so the new query is sent.
                getSupportLoaderManager().restartLoader(LOADER_SEARCH, null, this);
            } else {
                progressBar.setVisibility(View.GONE);
                // The listed users are also appended to Me's near-by list.
                me.getNearBy().addAll(me.getSearchUser().values());
                searchListAdapter = new NearByListAdapter(this, new ArrayList<UserProfile>(me.getSearchUser().values()), null);
                searchListAdapter.showStatus(false);
                listView.setAdapter(searchListAdapter);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) { //handles suggestion clicked query
            // A suggestion tap comes with the suggestion's data URI, whose string is used as the
            // key into the search map. If no user matches, the spinner is hidden and nothing
            // opens.
            progressBar.setVisibility(View.GONE);
            Uri data = intent.getData();
            UserProfile user = me.getSearchUser().get(data.toString());
            if (user != null) {
                me.getNearBy().add(user);
                openUserProfile(user);
            }
        }
    }

    /**
     * The chosen user goes through Me as the temporary profile, not through the intent.
     * MainActivity gets only the OTHER_PROFILE flag, and this screen closes.
     */
    private void openUserProfile(UserProfile user) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        me.setTmpProfile(user);
        mainIntent.putExtra("OTHER_PROFILE", true);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Any menu item, the home or up button included, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        RequestLoader loader = null;
        switch (id) {
            case LOADER_SEARCH:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("QUERY", query);
                loader = new RequestLoader(this, Action.searchUser, me.getToken(), params);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        // A null result shows the server-unavailable toast. A result whose success is not 1 shows
        // nothing new.
        if (result != null && loader != null) {
            int id = loader.getId();
            switch (id) {
                case LOADER_SEARCH:
                    try {
                        Log.d(TAG, result.toString());
                        if (result.optInt("success", 0) == 1) {
                            // The map is refilled from the response. Users that share a pseudo
                            // replace each other, so three results with two equal pseudos give two
                            // rows.
                            me.getSearchUser().clear();
                            JSONArray array = result.getJSONArray("result");
                            for (int i=0;i<array.length();i++) {
                                UserProfile user = new UserProfile(array.getJSONObject(i));
                                me.getSearchUser().put(user.getPseudo(), user);
                            }

                            searchListAdapter = new NearByListAdapter(this, new ArrayList<UserProfile>(me.getSearchUser().values()), null);
                            searchListAdapter.showStatus(false);
                            listView.setAdapter(searchListAdapter);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, e.toString());
                    }
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.server_unavailable),
                    Toast.LENGTH_LONG).show();
        }
        // The spinner is hidden in every case, success or failure.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
        // The adapter keeps its own list built from Me, not the loader's JSONObject, so there is
        // nothing to drop here.
        if (loader != null) {
            loader.getId();
        }
    }

    @Override
    public void onStart() {
        // Analytics session start and stop are paired with onStart and onStop.
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The results of this search go with the screen, so the next search asks the server. A
        // suggestion opened here leaves the suggestions in place.
        if (isFinishing() && Intent.ACTION_SEARCH.equals(getIntent().getAction()))
            me.getSearchUser().clear();
    }
}
