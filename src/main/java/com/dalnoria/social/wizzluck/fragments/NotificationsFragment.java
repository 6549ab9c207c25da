/*
 * Fills CommonListFragment's list with notifications from NotificationsManager. updateData runs on
 * pull-to-refresh and on the first resume after a stop, and asks the manager to load. Each result
 * comes back as an event that replaces the adapter's list, stops the refresh spinner and updates
 * the empty view. Events are received only between onResume and onStop.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.support.v7.widget.RecyclerView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.NotificationsListAdapter;
import com.dalnoria.social.wizzluck.events.OnNotificationsLoadedEvent;
import com.dalnoria.social.wizzluck.fragments.common.CommonListFragment;
import com.dalnoria.social.wizzluck.managers.NotificationsManager;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModel;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the user's notifications. NotificationsManager posts the cached list first, then the
 * server's, each as OnNotificationsLoadedEvent.
 */
public class NotificationsFragment extends CommonListFragment {

    @Inject
    NotificationsManager notificationsManager;

    private NotificationsListAdapter notificationsListAdapter;

    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected String getTitle() {
        return getString(R.string.notifications_title);
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        // Called from onViewCreated. The adapter is also kept in a field so onEvent can replace
        // its list.
        notificationsListAdapter = new NotificationsListAdapter(getActivity(), new ArrayList<NotificationsModel>());
        return notificationsListAdapter;
    }

    @Override
    protected String getEmptyViewText() {
        return getString(R.string.notifications_list_is_empty);
    }

    @Override
    protected boolean isBackArrowToolbar() {
        // Returning true makes MainActivity show the back arrow instead of the drawer toggle.
        return true;
    }

    @Override
    protected void updateData() {
        notificationsManager.getNotificationList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered until onStop, so each return to the foreground reloads once.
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

    public void onEvent(final OnNotificationsLoadedEvent event) {
        // The event may arrive off the UI thread, so the view changes are posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each event replaces the whole list, so the server's list overwrites the cached
                // one that arrived first.
                notificationsListAdapter.setList(event.getNotificationsModelJSON().getNotifications());
                swipeRefreshLayout.setRefreshing(false);
                refreshEmptyViewState();
            }
        });
    }
}
