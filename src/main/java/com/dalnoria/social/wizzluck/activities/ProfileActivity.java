/*
 * Hosts ProfileFragment in fl_container of the activity_profile layout, which RoboGuice sets
 * through @ContentView.
 */
package com.dalnoria.social.wizzluck.activities;

import android.os.Bundle;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.fragments.ProfileFragment;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_profile)
public class ProfileActivity extends RoboActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            setupFragment();
    }

    private void setupFragment()
    {
        // The fragment is added under the tag "ProfileFragment", so it can be found again by that
        // tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new ProfileFragment(), "ProfileFragment")
                .commit();
    }
}
