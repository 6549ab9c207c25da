/*
 * Base for list screens hosted in MainActivity. It inflates a swipe-refresh layout holding a
 * RecyclerView and an empty-state text. The subclass supplies the title, adapter, empty text,
 * toolbar style and reload action. onViewCreated wires these in a fixed order: toolbar, layout
 * manager and adapter, empty text, refresh listener, then a first empty-state check. Nothing here
 * observes the adapter, so subclasses call refreshEmptyViewState after changing its data.
 */
package com.dalnoria.social.wizzluck.fragments.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A pull-to-refresh list with an empty-state text, hosted by MainActivity. Pulling calls
 * updateData(); the subclass stops the spinner when its data has arrived.
 */
public abstract class CommonListFragment extends RoboFragment {

    @InjectView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.rv_profile_views)
    protected RecyclerView rvProfileViews;

    @InjectView(R.id.tv_empty_view)
    protected TextView emptyView;

    protected abstract String getTitle();

    /**
     * Called once each time the view is created; whatever it returns is set on the list.
     */
    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter();

    protected abstract String getEmptyViewText();

    protected abstract boolean isBackArrowToolbar();

    /**
     * Runs on pull-to-refresh. The spinner keeps turning until the subclass calls
     * swipeRefreshLayout.setRefreshing(false).
     */
    protected abstract void updateData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment's onOptionsItemSelected to receive the toolbar's home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupActionBar();

        rvProfileViews.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must be set before refreshEmptyViewState runs, since that method reads it
        // back from the list.
        rvProfileViews.setAdapter(getAdapter());

        emptyView.setText(getEmptyViewText());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        // Sets the empty text's first visibility from whatever rows the new adapter already holds.
        refreshEmptyViewState();
    }

    /**
     * The empty text shows while the list's adapter has no rows.
     */
    protected void refreshEmptyViewState() {
        RecyclerView.Adapter adapter = rvProfileViews.getAdapter();
        // A null adapter counts as empty. For example, 0 rows makes the empty text VISIBLE and 3
        // rows make it GONE.
        boolean hasData = adapter != null && adapter.getItemCount() > 0;
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    private void setupActionBar() {
        // Any other host keeps its own title and toggle, since only MainActivity offers these
        // methods.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setActionBarTitle(getTitle());
            activity.switchNavigationDrawerToggle(isBackArrowToolbar());
        }
    }

    /**
     * With the back arrow shown, the toolbar's home item goes back like the Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without the back arrow, the home item falls through to super, so the drawer toggle stays
        // with the activity.
        if (item.getItemId() == android.R.id.home && isBackArrowToolbar()) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
