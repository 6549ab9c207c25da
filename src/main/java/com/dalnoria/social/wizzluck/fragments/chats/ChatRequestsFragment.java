/*
 * Lists sent and received chat requests in a CommonListFragment and reports their combined count
 * to the chat tabs. Loading starts through WizzChatManager.getChatRequestList. Results are
 * consumed in onEvent for OnChatRequestsLoadedEvent, which fills the adapter, posts an
 * OnUpdateTabCountEvent, stops the refresh spinner and refreshes the empty view. The fragment
 * listens on the default EventBus from onResume until onStop.
 */
package com.dalnoria.social.wizzluck.fragments.chats;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.ChatRequestsAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.events.OnChatRequestAcceptedEvent;
import com.dalnoria.social.wizzluck.events.OnChatRequestsLoadedEvent;
import com.dalnoria.social.wizzluck.events.OnUpdateTabCountEvent;
import com.dalnoria.social.wizzluck.fragments.common.CommonListFragment;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

public class ChatRequestsFragment extends CommonListFragment {

    @Inject
    Me me;

    @Inject
    WizzChatManager chatManager;

    private ChatRequestsAdapter chatRequestsAdapter;

    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected String getTitle() {
        return getString(R.string.chat).toUpperCase();
    }

    /**
     * Creates a new adapter on each call and starts a load, so the adapter exists before any
     * loaded event can fill it.
     */
    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        chatRequestsAdapter = new ChatRequestsAdapter(getActivity(), me, chatManager);

        updateData();

        return chatRequestsAdapter;
    }

    @Override
    protected String getEmptyViewText() {
        return getString(R.string.chat_request_list_is_empty);
    }

    @Override
    protected boolean isBackArrowToolbar() {
        return false;
    }

    @Override
    protected void updateData() {
        chatManager.getChatRequestList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration and reload happen together. A resume after onStop reloads the requests,
        // while a resume after only a pause does neither.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            updateData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        eventBus.unregister(this);
    }

    public void onEvent(OnChatRequestsLoadedEvent event) {
        chatRequestsAdapter.setList(event.getResponse().getSentRequests(), event.getResponse().getReceivedRequests());
        // The count is taken from the adapter's list after setList, covering both request kinds. A
        // count of 0 makes ChatHostFragment show the plain requests title.
        int listSize = chatRequestsAdapter.getList().size();
        eventBus.post(new OnUpdateTabCountEvent(listSize));
        swipeRefreshLayout.setRefreshing(false);
        refreshEmptyViewState();
    }

    /**
     * Assumes a MainActivity host: an accepted request switches to the chat screen and reloads the
     * user profile.
     */
    public void onEvent(OnChatRequestAcceptedEvent event) {
        ((MainActivity) getActivity()).displayView(FRAGMENT.CHAT_CHAT);
        ((MainActivity) getActivity()).loadUserProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;

        switch (item.getItemId()) {
            // The earth action opens the notification fragment and is consumed here; other items
            // go to the superclass.
            case R.id.action_earth:
                ((MainActivity) getActivity()).showNotificationFragment();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.activity_profile_menu, menu);
    }
}
