/*
 * Base fragment that reports a Google Analytics screen view on every resume.
 */
package com.dalnoria.social.wizzluck.utils;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import roboguice.fragment.RoboFragment;

public abstract class TrackedFragment extends RoboFragment {

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so that it is set before onResume uses it.
        tracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // track screen
        tracker.set("&cd", "Android_" + this.getClass().getSimpleName());
        // Sends the app-view hit under the screen name set above; for example, a subclass named
        // Foo reports as Android_Foo.
        tracker.send(MapBuilder.createAppView().build());

    }

}
