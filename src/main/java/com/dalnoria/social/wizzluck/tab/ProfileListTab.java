/*
 * Builds a pager over one of Me's profile lists and opens it at a stored index. onViewCreated asks
 * getProfiles for the list matching Me's selected screen, hands it to ProfileViewPagerAdapter,
 * then moves to Me's clicked position, so Me must hold both the list and the position before this
 * view is created.
 */
package com.dalnoria.social.wizzluck.tab;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.ProfileViewPagerAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;

import java.util.List;

/**
 * Swipes through the profiles of the list the user came from (Me's selected screen), starting at
 * the one clicked.
 */
public class ProfileListTab extends TrackedFragment {

    private Me me = Me.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pager.setAdapter(new ProfileViewPagerAdapter(getChildFragmentManager(), getProfiles()));
        // Called after setAdapter, because the pager has no pages to move to before it has an
        // adapter.
        pager.setCurrentItem(me.getPositionProfileClicked());
    }

    private List<UserProfile> getProfiles() {
        switch (me.getSelectedScreen()) {
            case DAILY:
                return me.getDailyMeet();
            case WOMAN_WIZZLIST:
                return me.getWomanWizzlistProfiles();
            // Any screen other than DAILY and WOMAN_WIZZLIST shows the nearby list.
            default:
                return me.getNearBy();
        }
    }
}
