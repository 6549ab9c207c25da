/*
 * Shows the list of wizzlist entries kept in the shared Me singleton and lets the user open a
 * profile or add a listed user to the wish list. onCreateView builds the adapter over Me's list
 * and starts the list loader only when that list is empty. onCreateLoader turns the loader id into
 * a RequestLoader, and onLoadFinished applies the JSON reply. For a list reply it rebuilds the
 * list, sorts it newest first and refreshes the adapter. addUserToWishList restarts the second
 * loader and shows a wait dialog that onLoadFinished dismisses when the reply arrives.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.WomanWizzlistAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.WomanWizzlistResult;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.PeopleListTrackedFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WomanWizzlistFragment extends PeopleListTrackedFragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    private static final String TAG = "WomanWizzlistFragment";
    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to tell a list fetch from an
     * add-to-wish-list request.
     */
    private static final int LOADER_WOMAN_WIZZLIST = 70;
    public static final int LOADER_ADD_TO_WISHLIST = 99;

    private static final String PROFILE_APP = "PROFILE_APP";
    /**
     * The adapter is built over this singleton's list object itself, so clearing, adding and
     * sorting that list here followed by notifyDataSetChanged is what updates the screen.
     */
    private Me me = Me.getInstance();

    private ProgressBar progressBar;
    private ListView listView;
    private WomanWizzlistAdapter womanWizzlistAdapter;
    /**
     * Created in addUserToWishList and dismissed when the add-to-wish-list loader delivers its
     * reply.
     */
    private AlertDialog mAlertWizzList;

    /**
     * One map is shared by both loaders; the NAME and ACTION keys put in for an add request stay
     * in it and go with any later request built from it.
     */
    private HashMap<String, String> mParams = new HashMap<>();

    /**
     * Called to have the fragment instantiate its user interface view. This is
     * optional, and non-graphical fragments can return null. This will be
     * called between onCreate(Bundle) and onActivityCreated(Bundle). <p> A
     * default View can be returned by calling Fragment(int) in your
     * onCreateView(LayoutInflater, ViewGroup, Bundle) method.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NearbyTab", "onCreateView start");
        View rootView = inflater.inflate(R.layout.fragment_woman_wizzlist, container, false);
        me.setSelectedScreen(Me.SelectedScreen.WOMAN_WIZZLIST);

        // Must run before the emptiness check below because it assigns progressBar, which that
        // branch uses.
        initListView(rootView);
        // A non-empty list in Me is reused as is, so returning to this screen shows the cached
        // entries without a new request.
        if (me.getWomanWizzlist().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadWomanWizzlist();
        }

        return rootView;
    }

    private void initListView(final View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        womanWizzlistAdapter = new WomanWizzlistAdapter(getActivity(), me.getWomanWizzlist(), this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Hidden by default; onCreateView shows it again only when a fetch is started.
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(womanWizzlistAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();

                    // Closes the soft keyboard before the screen changes.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    openUserProfilesList(position);
                }
            }
        });
    }

    private void loadWomanWizzlist() {
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            Bundle bnd = new Bundle();
            // restartLoader drops any earlier loader with this id, so each call sends a fresh
            // request; the bundle is empty because the request reads mParams.
            lm.restartLoader(LOADER_WOMAN_WIZZLIST, bnd, this);
        }
    }

    /**
     * Stores the tapped position in Me and then asks MainActivity to switch to the PROFILE_LIST
     * screen; it does nothing while the fragment is detached.
     */
    public void openUserProfilesList(int position) {
        Activity activity = getActivity();
        if (activity != null) {
            me.setPositionProfileClicked(position);
            Log.e(TAG,", position = " + position);
            ((MainActivity) activity).displayView(FRAGMENT.PROFILE_LIST);
        }
    }

    /**
     * add user to wish list
     *
     * @param user the user to be added
     */
    @Override
    public void addUserToWishList(UserProfile user) {
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            Bundle bnd = new Bundle();
            // onCreateLoader copies these two bundle values into mParams before building the
            // request.
            bnd.putString("NAME", user.getUsername());
            bnd.putString("ACTION", "add");
            lm.restartLoader(LOADER_ADD_TO_WISHLIST, bnd, this);

            // Setup alert dialog

            AlertDialog.Builder builderAlert = new AlertDialog.Builder(getActivity());
            builderAlert.setTitle(getString(R.string.wishlist));
            builderAlert.setMessage(getResources().getString(R.string.wait));
            builderAlert.setView(new ProgressBar(getActivity()));
            // Cancelable so the user can close the wait dialog before the reply comes.
            builderAlert.setCancelable(true);
            mAlertWizzList = builderAlert.create();
            mAlertWizzList.show();
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // An id not handled below yields a null loader.
        RequestLoader requestLoader = null;
        switch (id) {
            case LOADER_WOMAN_WIZZLIST:
                requestLoader = new RequestLoader(getActivity(), Action.loadWomanWizzlist, me.getToken(), mParams);
                break;
            case LOADER_ADD_TO_WISHLIST:
                mParams.put("NAME", args.getString("NAME"));
                mParams.put("ACTION", args.getString("ACTION"));
                requestLoader = new RequestLoader(getActivity(), Action.addUserWishList, me.getToken(), mParams);
                break;
        }
        return requestLoader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // A null result stands for a failed request; the user gets a toast, and the list and
        // progress bar are left as they are.
        if (data == null || loader == null) {
            if (getActivity() != null) {
                showToast(getResources().getString(R.string.server_unavailable));
            }
            return;
        }

        switch (loader.getId()) {
            case LOADER_WOMAN_WIZZLIST: {
                Log.e(TAG,"case LOADER_WOMAN_WIZZLIST");
                try {
                    // On any value other than 1 the list is not touched, but the adapter is still
                    // refreshed and the progress bar hidden.
                    if (data.getInt("success") == 1) {
                        Log.e(TAG,"LOADER_WOMAN_WIZZLIST success");
                        JSONObject result;
                        WomanWizzlistResult item;

                        // Cleared only after success is confirmed. A JSONException in the loop
                        // leaves the list partly filled; the catch below still refreshes the
                        // adapter and hides the progress bar.
                        me.getWomanWizzlist().clear();

                        JSONArray resultJsonArray = data.getJSONArray("result");
                        for (int i = 0; i < resultJsonArray.length(); i++) {
                            result = (JSONObject) resultJsonArray.get(i);
                            item = new WomanWizzlistResult(result);

                            // An entry that fails to parse has no profile and is left out.
                            if (item.getUserProfile() != null) {
                                me.getWomanWizzlist().add(item);
                            }
                        }

                        // Sorted with the most recently added entry first.
                        Collections.sort(me.getWomanWizzlist(), new AddedDateComparator());
                    }

                    womanWizzlistAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException ex) {
                    Log.d(TAG, ex.toString());
                    womanWizzlistAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    showToast(getResources().getString(R.string.unable_to_update_nearby_list));
                }
                break;
            }
            case LOADER_ADD_TO_WISHLIST: {
                // Dismissed before the reply is checked, so the dialog closes whether or not the
                // add succeeded.
                mAlertWizzList.dismiss();
                // optInt gives 0 when "success" is missing, so a malformed reply is skipped
                // without throwing.
                if (data.optInt("success", 0) == 1 && data.has("result")) {
                    try {
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The returned profile is handed to MainActivity, and the adapter is
                            // then refreshed so rows can show the new wish-list state.
                            UserProfile user = new UserProfile(data.getJSONObject("result"));
                            ((MainActivity) activity).addUserToWishList(user);
                            womanWizzlistAdapter.notifyDataSetChanged();
                            showToast(getResources().getString(R.string.member_added_to_wishlist));
                        }
                    } catch (JSONException ex) {
                        Log.d(TAG, ex.toString());
                    }
                }
                break;

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Skipped once the fragment is detached, because the toast needs the activity as its context.
     */
    private void showToast(String message) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Orders by getLastAdded in descending order: if A was added before B, compare(A, B) is
     * B.compareTo(A), which is positive, so B comes first.
     */
    public class AddedDateComparator implements Comparator<WomanWizzlistResult> {

        @Override
        public int compare(WomanWizzlistResult lhs, WomanWizzlistResult rhs) {
            return rhs.getLastAdded().compareTo(lhs.getLastAdded());
        }
    }
}
