/*
 * Feeds a pager one profile page per user in the given list, building each page through
 * ProfileFragment.newInstance from the user at that position; as a FragmentStatePagerAdapter it
 * asks for pages only when it needs them.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.dalnoria.social.wizzluck.fragments.ProfileFragment;
import com.dalnoria.social.wizzluck.model.UserProfile;

import java.util.List;

public class ProfileViewPagerAdapter extends  FragmentStatePagerAdapter {
    private static final String TAG = "ProfileViewPagerAdapter";
    private List<UserProfile> CONTENT;

    public ProfileViewPagerAdapter(FragmentManager fm, List<UserProfile> users) {
        super(fm);
        this.CONTENT = users;
    }

    public int getCount() {
        // A null list counts as zero pages, so getItem is not asked for any.
        return (CONTENT == null) ? 0 : CONTENT.size();
    }

    public Fragment getItem(int position) {
        Log.d(TAG, "new instance "+CONTENT.get(position).getPseudo());
        return ProfileFragment.newInstance(CONTENT.get(position));
    }

}
