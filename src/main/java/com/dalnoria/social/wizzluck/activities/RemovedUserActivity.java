/*
 * Shows the removed users in a ListView whose adapter starts empty and is filled by events.
 * Registering on the default EventBus in onResume triggers the load through SettingsManager, and
 * the result arrives in onEvent. onStop unregisters, so each return from the background registers
 * again and reloads. The adapter also receives SettingsManager, so its rows can act through it.
 */
package com.dalnoria.social.wizzluck.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.RemovedUsersAdapter;
import com.dalnoria.social.wizzluck.events.OnRemovedUserLoadedEvent;
import com.dalnoria.social.wizzluck.managers.SettingsManager;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The zap list: users the owner removed. The list is loaded through SettingsManager and arrives
 * as OnRemovedUserLoadedEvent, also after a row's revert action has restored a user.
 */
@ContentView(R.layout.activity_removed_user)
public class RemovedUserActivity extends RoboActionBarActivity {

    @Inject
    SettingsManager settingsManager;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.lv_users)
    ListView lvUsers;

    private RemovedUsersAdapter adapter;
    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.removed_users_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Starts with no rows; the list fills only when the load event arrives.
        adapter = new RemovedUsersAdapter(this, new ArrayList<UserProfile>(), settingsManager);
        lvUsers.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume without a stop in between, for example after a dialog, finds the activity still
        // registered. It therefore neither registers twice, which EventBus rejects with an
        // exception, nor reloads.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            // The request goes out only after registering, so its result event cannot arrive
            // before the activity listens.
            settingsManager.getRemovedUsers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop rather than onPause keeps events arriving while the activity is
        // paused but still visible.
        eventBus.unregister(this);
    }

    /**
     * A failed load carries no list, so the rows shown stay as they are.
     */
    public void onEvent(OnRemovedUserLoadedEvent event) {
        if (event.isSuccess()) {
            adapter.setData(event.getRemovedUsers());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
