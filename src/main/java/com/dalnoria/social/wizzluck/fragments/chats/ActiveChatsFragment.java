/*
 * Shows the user's conversations in a swipeable list, filters them by first name from the
 * action-bar search, and opens a chat when a row's front view is tapped. The list is kept in step
 * with the shared Me instance in two ways: an EventBus OnConversationUpdateEvent and the Observer
 * update callback. Both rebuild the rows on the UI thread, and update can instead redraw a single
 * visible row. Block, report and delete actions open dialogs that fill a Bundle and call
 * startRequest. startRequest runs a RequestLoader on an AsyncTask, then dismisses the shared
 * loading dialog and updates Me's conversation map or block list from the JSON reply. The
 * LoaderCallbacks methods handle the same three request ids.
 */
package com.dalnoria.social.wizzluck.fragments.chats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.ActiveChatsAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.events.OnConversationUpdateEvent;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.swipelistview.BaseSwipeListViewListener;
import com.dalnoria.social.wizzluck.swipelistview.SwipeListView;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONObject;

/**
 * Acts as an Observer for conversation changes and as LoaderManager callbacks for JSON replies.
 * Both kinds of callback read and write the conversation data held by profileMe.
 */
public class ActiveChatsFragment extends TrackedFragment
        implements Observer, LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Request ids passed to startRequest and matched in its switches and in onLoadFinished. The
     * code only relies on the three being different from each other.
     */
    private static final int LOADER_DELETE_CONVERSATION = 42424242;
    private static final int LOADER_REPORT_USER = 93333333;
    private static final int LOADER_BLOCK_USER = 92;
    private static final String TAG = "ActiveChatsFragment";
    private SearchView searchView;
    /**
     * Built in onCreateView with this fragment and the chat manager. Search results and rebuilt
     * conversation lists are pushed into it through setConversations.
     */
    private ActiveChatsAdapter adapter;
    /**
     * Null until onCreateView succeeds. Most request and update paths call closeOpenedItems on it,
     * which slides any swiped row back.
     */
    private SwipeListView listView;
    /**
     * Subscribed between onResume and onStop, so conversation events posted while the fragment is
     * stopped are not seen here.
     */
    private EventBus eventBus = EventBus.getDefault();
    @Inject
    WizzChatManager wizzChatManager;
    /**
     * Shared singleton that holds the conversation maps, the block (zap) list, the session token
     * and the profile handed to the chat screen.
     */
    Me profileMe = Me.getInstance();
    /**
     * One list instance reused for the life of the fragment. resetConversationList empties and
     * refills it in place rather than replacing it.
     */
    private List<Conversation> mConversationList = new ArrayList<Conversation>();
    /**
     * A single map passed to every RequestLoader this fragment creates. Each request case only
     * puts or overwrites its own keys.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * The one progress dialog shown while a request runs. showLoadingAlertDialog replaces it and
     * request completion dismisses it.
     */
    private AlertDialog mAlertWizzList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profileMe.getNeedRefreshConversation()) {
            getLoaderManager();
        }
    }

    /**
     * Returns null, leaving the fragment without a view, when the activity is gone or inflation
     * yields nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the search view gets wired
        // up.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_chat_list, container,
                false);
        android.app.Activity activity = getActivity();
        if (activity != null && rootView != null) {
            this.adapter = new ActiveChatsAdapter(getActivity(), profileMe,
                    this, wizzChatManager);
            this.listView = (SwipeListView) rootView.findViewById(R.id.listConversation);

            // Listview offsetLeft
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            // The swipe offset is the screen width minus 170 dp in pixels. For example, a
            // 1080-pixel-wide screen at density 3.0 gives 1080 - 170 * 3 = 570.
            int swipeMaxOffset = displaymetrics.widthPixels
                    - (int) (170 * displaymetrics.density);
            listView.setOffsetLeft(swipeMaxOffset);

            listView.setSwipeListViewListener(new SwipeListener());
            listView.setAdapter(adapter);
            ((MainActivity)getActivity()).switchNavigationDrawerToggle(false);
        } else
            rootView = null;
        return rootView;
    }

    /**
     * The whole setup sits in a try block. A missing search item or service shows the exception
     * text as a toast instead of crashing menu creation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.activity_main_actions, menu);
            SearchManager searchManager = (SearchManager) getActivity()
                    .getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search)
                    .getActionView();
            SearchableInfo searchableInfo = searchManager
                    .getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);
            // Submitting a query does nothing beyond consuming it. Filtering happens on every text
            // change.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Matches are case-insensitive substring tests on the first name, kept in the
                    // iteration order of getConversationsSort. For example, "an" keeps "Anna" and
                    // "Dan". Empty text keeps every conversation, because every string contains
                    // "". The results replace the adapter's data but leave mConversationList
                    // untouched, so the next update event overwrites the filter.
                    List<Conversation> results = new ArrayList<Conversation>();
                    for (Conversation item : profileMe.getConversationsSort().values()) {
                        if (item.getUserProfile().getFirstName().toLowerCase()
                                .contains(newText.toLowerCase()))
                            results.add(item);
                    }
                    adapter.setConversations(results);
                    return true;
                }
            });
        } catch (Exception e) {
            showToast(e.toString());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the earth action is handled here, by switching to the notification screen. Any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_earth:
                ((MainActivity) getActivity()).showNotificationFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    void openConversation(int position) {

        if (getActivity() == null) {
            return;
        }
        // The position is the row's place in the adapter's list, which the search may have
        // filtered. A position past the end does nothing.
        if (position < adapter.getCount()) {
            Conversation conv = (Conversation) adapter.getItem(position);
            // The chosen conversation's profile is stored on the shared Me instance before the
            // screen switch, because displayView is given no argument that identifies it.
            profileMe.setTmpProfile(conv.getUserProfile());
            ((MainActivity) getActivity()).displayView(FRAGMENT.CHAT_CHAT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Paired with the unregister in onStop. The isRegistered check is needed because EventBus
     * rejects registering the same subscriber twice, for example when onResume runs again without
     * onStop in between.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register event bus
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    /**
     * EventBus calls this by the onEvent method name. It may be delivered on a non-UI thread, so
     * the list work is posted to the UI thread.
     */
    public void onEvent(OnConversationUpdateEvent event) {

        android.app.Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Rebuilds from getConversations, the unsorted map, and hands the list back to
                    // the adapter. This also drops any search filter that was active.
                    mConversationList.clear();
                    resetConversationList();
                    adapter.setConversations(mConversationList);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Refills the same list object in place, so anything holding a reference to mConversationList
     * sees the new rows after notifyDataSetChanged. Row order follows the map's iteration order.
     */
    private void resetConversationList() {
        if (mConversationList != null)
            mConversationList.clear();

        mConversationList.addAll(profileMe.getConversations().values());


    }

    /**
     * Does nothing once the fragment is detached, so late request results do not try to use a null
     * context.
     */
    private void showToast(String msg) {
        android.app.Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles two kinds of payload. A Conversation triggers a full rebuild. A String is treated as
     * a key into profileMe's conversations and redraws only that row if it is visible. Any other
     * payload is ignored.
     */
    @Override
    public void update(Observable observable, final Object data) {
        // Refresh on UI Thread
        android.app.Activity activity = getActivity();
        if (activity != null) {
            // Unlike onEvent, this path does not call setConversations. It only refills
            // mConversationList and notifies the adapter.
            if (data instanceof Conversation) {

                Log.d("UPDATE CONV", ((Conversation) data).getUsernameXmpp());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mConversationList.clear();
                        resetConversationList();
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            if (data instanceof String) {
                final String name = (String) data;
                Log.d("UPDATE STR", name);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Find the view to update
                        int firstVisiblePosition = listView
                                .getFirstVisiblePosition();
                        // An unknown key ends the work silently. So does any Smack ChatState other
                        // than active or gone, such as composing or paused.
                        Conversation changedConv = profileMe.getConversations().get(name);
                        if (changedConv == null)
                            return;
                        if (!(changedConv.getState()
                                .equals(ChatState.active) || changedConv
                                .getState().equals(ChatState.gone)))
                            return;
                        int lastVisiblePosition = listView
                                .getLastVisiblePosition();
                        // Only on-screen rows are scanned. Matching is by object identity, so the
                        // adapter item must be the same Conversation instance stored in the map.
                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
                            if (changedConv == listView
                                    .getItemAtPosition(i)) {

                                // The child index is relative to the first visible row. For
                                // example, if the first visible row is 5 and the match is at 7,
                                // child 2 is rebound in place by getView with its existing view.
                                View view = listView.getChildAt(i
                                        - firstVisiblePosition);
                                listView.getAdapter().getView(i, view,
                                        listView);
                                return;
                            }
                        }
                        return;
                    }
                }); // end Runnable
            }
        }
    }

    /**
     * Only the front-view click is overridden, so tapping a row opens that conversation. All other
     * swipe events keep the base listener's behaviour.
     */
    private class SwipeListener extends BaseSwipeListViewListener {
        public SwipeListener() {

        }

        @Override
        public void onClickFrontView(int position) {
            openConversation(position);
        }

    }
    /**
     * Runs the request on an AsyncTask, calling RequestLoader.loadInBackground directly off the
     * main thread. The LoaderManager callbacks play no part in this path. The expected args are:
     * delete needs a TOJID string; block needs a long ID and an ACTION; report needs string ID,
     * CODE and COMMENT values.
     */
    public void startRequest(final int id, final Bundle args){
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = null;
                // An id outside the three cases leaves data null. onPostExecute then only
                // dismisses the loading dialog.
                switch (id) {
                    case LOADER_DELETE_CONVERSATION:
                        mParams.put("MESSAGE_TO", args.getString("TOJID"));
                        data = (new RequestLoader(getActivity(), Action.deleteMessage, profileMe.getToken(), mParams))
                                .loadInBackground();
                        break;
                    case LOADER_BLOCK_USER:
                        mParams.put("ID", String.valueOf(args.getLong("ID")));
                        mParams.put("ACTION", args.getString("ACTION"));
                        data = (new RequestLoader(getActivity(), Action.blockUser, profileMe.getToken(), mParams))
                                .loadInBackground();
                        break;
                    case LOADER_REPORT_USER:
                        mParams.put("ID", args.getString("ID"));
                        mParams.put("CODE", args.getString("CODE"));
                        mParams.put("COMMENT", args.getString("COMMENT"));
                        data = (new RequestLoader(getActivity(), Action.reportUser, profileMe.getToken(), mParams))
                                .loadInBackground();
                }

                return data;
            }
            // Runs on the UI thread after the request. A null reply only dismisses the loading
            // dialog, and every outcome ends with swiped rows closed.
            @Override
            protected void onPostExecute(final JSONObject data) {
                if(data != null) {
                    switch (id) {
                        // The conversation is removed using the name field of the reply, not the
                        // username that was sent. Nothing changes locally unless that key is
                        // present in the map.
                        case LOADER_DELETE_CONVERSATION:
                            mAlertWizzList.dismiss();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        listView.closeOpenedItems();
                                        if (profileMe.getConversations().containsKey(
                                                data.optString("name"))) {
                                            profileMe.getConversations().remove(data.optString("name"));
                                            resetConversationList();
                                            adapter.setConversations(mConversationList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            break;
                        case LOADER_BLOCK_USER:
                            mAlertWizzList.dismiss();
                            // The block list is updated from the reply name and the requested
                            // ACTION whatever the success flag says. The toast appears only when
                            // success is 1: "add" picks the blocked message and anything else
                            // picks the unblocked one.
                            profileMe.changeZapList(data.optString("name", null), args.getString("ACTION"));
                            if (data.optInt("success", 0) == 1)
                                showToast(getResources().getString("add".equals(args.getString("ACTION"))
                                        ? R.string.user_blocked : R.string.user_unblocked));
                            // The list is rebuilt after any block reply so rows reflect the new
                            // block list.
                            resetConversationList();
                            adapter.setConversations(mConversationList);
                            listView.closeOpenedItems();
                            listView.clearFocus();
                            break;
                        // Success 1 shows the sent message. Any other value, including a missing
                        // field read as 0, shows the generic error.
                        case LOADER_REPORT_USER:
                            mAlertWizzList.dismiss();
                            if (data.optInt("success", 0) == 1)
                                showToast(getResources().getString(R.string.report_sent));
                            else
                                showToast(getResources().getString(R.string.error));
                            listView.closeOpenedItems();
                            listView.clearFocus();
                            break;
                    }
                } else
                    mAlertWizzList.dismiss();
                listView.closeOpenedItems();
            }

        };
        task.execute();
    }


    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        return null;
    }

    /**
     * Decides block or unblock from current membership in the zap list rather than from a
     * requested action. A null reply or null loader shows the no-network toast.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        Log.e(TAG, "onLoadFinished");
        if (data != null && loader != null) {
            switch (loader.getId()) {
                case LOADER_BLOCK_USER:
                    Log.e(TAG, "case block");
                    // On success, a reply without a name leaves the block list unchanged. The
                    // rebuild below the inner branches is also skipped, because the break leaves
                    // the whole case.
                    if (data.optInt("success", 0) == 1) {
                        String userName = data.optString("name", null);
                        if (userName == null)
                            break;
                        if (profileMe.getZapList().contains(userName)) {
                            profileMe.getZapList().remove(userName);
                            showToast(getResources().getString(R.string.user_unblocked));
                        } else {
                            profileMe.getZapList().add(userName);
                            showToast(getResources().getString(R.string.user_blocked));
                        }
                    } else if (data.optInt("error", 0) == 13) {
                        // Error code 13 adds the reply name to the block list and 14 removes it.
                        // Any other error leaves the list as it was.
                        profileMe.getZapList().add(data.optString("name", null));
                    } else if (data.optInt("error", 0) == 14) {
                        profileMe.getZapList().remove(data.optString("name", null));
                    }
                    resetConversationList();
                    adapter.notifyDataSetChanged();
                    listView.closeOpenedItems();
                    listView.clearFocus();
                    break;
                case LOADER_DELETE_CONVERSATION:
                    Log.e(TAG, "case delete");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                listView.closeOpenedItems();
                                if (profileMe.getConversations().containsKey(
                                        data.optString("name"))) {
                                    profileMe.getConversations().remove(data.optString("name"));
                                    resetConversationList();
                                    adapter.setConversations(mConversationList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    break;
                case LOADER_REPORT_USER:
                    Log.e(TAG, "case report ");
                    if (data.optInt("success", 0) == 1) {
                        showToast(getResources().getString(R.string.report_sent));
                    } else {
                        showToast(getResources().getString(R.string.error));
                    }
                    listView.closeOpenedItems();
                    listView.clearFocus();
                    break;
            }
            // The loading dialog is closed only when it is still showing.
            if (mAlertWizzList.isShowing())
                mAlertWizzList.dismiss();

        } else {
            showToast(getResources().getString(R.string.no_network));
        }
        listView.closeOpenedItems();

    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Opens the block-or-report form for one user. The radio label reads unblock or block
     * depending on whether the username is already in the zap list. The id argument is what a
     * report request sends as its ID.
     */
    public void blockUser(final UserProfile userProfile, final Integer id) {
        listView.closeOpenedItems();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.block_or_report));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.block_form, null, false);
        final RadioButton blockRadio = (RadioButton) view
                .findViewById(R.id.block_radio);
        final LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.report_layout);
        final RadioButton insults = (RadioButton) view
                .findViewById(R.id.report_insult);
        final RadioButton racism = (RadioButton) view
                .findViewById(R.id.report_racism);
        final RadioButton idTheft = (RadioButton) view
                .findViewById(R.id.report_id_theft);
        final RadioButton spam = (RadioButton) view
                .findViewById(R.id.report_spam);
        final RadioButton porn = (RadioButton) view
                .findViewById(R.id.report_porn);
        final RadioButton creepy = (RadioButton) view
                .findViewById(R.id.report_creepy);
        final TextView otherComment = (TextView) view
                .findViewById(R.id.report_comment);
        if (profileMe.getZapList().contains(userProfile.getUsername())) {
            blockRadio.setText(getResources().getString(R.string.unblock));
        } else {
            blockRadio.setText(getResources().getString(R.string.block));
        }
        // Checking block hides the report reasons and the comment box. Unchecking shows them
        // again.
        blockRadio
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            layout.setVisibility(View.GONE);
                            otherComment.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            otherComment.setVisibility(View.VISIBLE);
                        }

                    }
                });
        // Setting Dialog View
        alertDialog.setView(view);
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
                .getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Setting Cancel Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
                .getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        alertDialog.show();
        // The positive button's click handler is replaced after show(), because getButton returns
        // null before that. The replacement also stops the dialog from closing on its own, so a
        // failed check can return and leave the form open.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A block request sends the account id with ACTION "remove" when the user
                        // is already listed and "add" otherwise.
                        int idLoader = LOADER_BLOCK_USER;
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", userProfile.getUserAccountID());
                        if (blockRadio.isChecked()) {
                            if (profileMe.getZapList().contains(
                                    userProfile.getUsername())) {
                                bundle.putString("ACTION", "remove");
                            } else {
                                bundle.putString("ACTION", "add");
                            }
                        } else {
                            idLoader = LOADER_REPORT_USER;
                            bundle.putString("ACTION", "report");
                            // Bundle keys share one namespace, so this string replaces the long ID
                            // put above. A report therefore sends the id parameter, not the
                            // account id.
                            bundle.putString("ID", id.toString());
                            // Reason codes follow the order of the radio buttons, from 0 for
                            // insults to 5 for creepy. -1 means no reason was picked.
                            Integer code = -1;
                            if (insults.isChecked())
                                code = 0;
                            else if (racism.isChecked())
                                code = 1;
                            else if (idTheft.isChecked())
                                code = 2;
                            else if (spam.isChecked())
                                code = 3;
                            else if (porn.isChecked())
                                code = 4;
                            else if (creepy.isChecked())
                                code = 5;
                            // A missing reason is allowed only with a comment. For example, no
                            // reason plus a comment of "  " trims to empty, shows a toast and
                            // keeps the form open, while no reason plus "fake" sends CODE "-1".
                            if (code == -1
                                    && otherComment.getText().toString().trim()
                                    .length() == 0) {
                                showToast(getResources().getString(
                                        R.string.reason_cant_be_null));
                                otherComment.requestFocus();
                                return;
                            }
                            bundle.putString("CODE", code.toString());
                            bundle.putString("COMMENT", otherComment.getText()
                                    .toString());
                        }
                        // onPostExecute is queued to the main thread, which is busy running this
                        // handler. So the loading dialog is always assigned before the request's
                        // result can dismiss it.
                        alertDialog.dismiss();
                        startRequest(idLoader, bundle);
                        showLoadingAlertDialog(getString(R.string.wishlist));

                    }


                });
    }


    /**
     * Shows a spinner under the wait title. The dialog is non-cancelable, so only request
     * completion closes it.
     */
    private void showLoadingAlertDialog(String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.wait));
        ProgressBar progress = new ProgressBar(getActivity());
        alert.setView(progress);
        alert.setCancelable(false);
        // Any earlier loading dialog is dismissed before the field is overwritten, so at most one
        // stays on screen and referenced.
        if (mAlertWizzList != null)
            mAlertWizzList.dismiss();
        mAlertWizzList = alert.create();
        mAlertWizzList.show();
    }

    /**
     * The pseudo is used only in the title text. The username is what the delete request sends.
     */
    public void askDeleteConversationConfirmation(String pseudo,
                                                  final String username) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        // Setting Dialog Title
        alertDialog.setTitle("Delete your conversation with " + pseudo + "?");
        alertDialog.setMessage("This action can't be undone");
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
                .getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    // Starts the delete before closing the confirmation dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        deleteConversation(username);
                        dialog.dismiss();

                    }
                });
        // Setting Cancel Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
                .getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();

    }

    private void deleteConversation(String username) {
        listView.closeOpenedItems();
        // start request
        LoaderManager manager = getLoaderManager();
        // The request is sent only when getLoaderManager returns a manager, although the manager
        // itself is not used further. The loading dialog is shown before startRequest.
        if (manager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("TOJID", username);
            showLoadingAlertDialog(getString(R.string.delete));
            startRequest(LOADER_DELETE_CONVERSATION, bundle);
        }
    }

}
