/*
 * Lists the users who viewed the current profile, building on CommonListFragment and supplying its
 * title, adapter, empty-list text and a back-arrow toolbar. The data comes from the
 * "views_profile" argument set by ProfileFragment, or from Me when there are no arguments.
 * Pull-to-refresh only stops the spinner, so the list is not reloaded here.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.ProfileViewAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.fragments.common.CommonListFragment;
import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.google.inject.Inject;

public class ProfileViewsFragment extends CommonListFragment {
    @Inject
    Me me;

    ViewsProfile viewsProfile;
    Bundle arguments;

    public ProfileViewsFragment() {
    }


    @Override
    protected String getTitle() {
        return getString(R.string.profile_views);
    }


    /**
     * The arguments and the chosen list are kept in fields, so later calls reuse the first value
     * instead of reading it again.
     */
    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {

        if (arguments == null && getArguments() != null) {
            arguments = getArguments();
        }

        if (viewsProfile == null) {
            if (arguments != null) {
                viewsProfile = arguments.getParcelable("views_profile");
            } else {
                viewsProfile = me.getViewsProfile();
            }
        }
        return new ProfileViewAdapter(getActivity(), viewsProfile);
    }


    @Override
    protected void updateData() {
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected String getEmptyViewText() {
        return getString(R.string.profile_views_list_is_empty);
    }


    @Override
    protected boolean isBackArrowToolbar() {
        return true;
    }
}
