/*
 * Shows the public profile of a user picked from one of Me's lists. The intent extras
 * page_type_key (a PageType) and position_key choose the list and the index in it, and the chosen
 * UserProfile is passed to PublicProfileFragment in fl_container.
 */
package com.dalnoria.social.wizzluck.activities;

import android.os.Bundle;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.fragments.PublicProfileFragment;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.inject.Inject;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_profile)
public class PublicProfileActivity extends RoboActionBarActivity
{
    /**
     * RoboGuice injects this during super.onCreate, so it is set before setupFragment reads it.
     */
    @Inject
    Me me;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupFragment();
    }

    private void setupFragment()
    {
        // The extras must be present. A page type other than NEAR_BY or DAILY_LUCK leaves
        // userProfile null, and the fragment is then created with null. A position outside the
        // list throws from get.
        PageType pageType = (PageType) getIntent().getExtras().getSerializable("page_type_key");
        int position = getIntent().getExtras().getInt("position_key");
        UserProfile userProfile = null;

        switch (pageType)
        {
            case NEAR_BY:
                userProfile = me.getNearBy().get(position);
                break;
            case DAILY_LUCK:
                userProfile = me.getDailyMeet().get(position);
                break;
        }

        PublicProfileFragment publicProfileFragment = PublicProfileFragment.newInstance(userProfile);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, publicProfileFragment, "PublicProfileFragment")
                .commit();
    }
}
