/*
 * Hosts a two-tab pager of active chats and chat requests, using a non-swipeable view pager linked
 * to a tab layout. onViewCreated builds the adapter with plain titles. The titles are rebuilt
 * whenever an OnUpdateTabCountEvent arrives on the default EventBus, which the fragment listens to
 * between onResume and onStop. Selecting the second page shows the chat-requests tutorial anchored
 * to that tab, and selecting the other page hides it. Every page change also fires the optional
 * OnUpdateData callback.
 */
package com.dalnoria.social.wizzluck.fragments.chats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoria.social.wizzluck.OnUpdateData;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.events.OnUpdateTabCountEvent;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.ui.NonSwipeableViewPager;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import roboguice.fragment.RoboFragment;

public class ChatHostFragment extends RoboFragment {

    /**
     * Must match the length of the arrays from initTabTitle, since getPageTitle indexes them by
     * position.
     */
    static final int NUM_ITEMS = 2;

    private MyAdapter mAdapter;

    @Inject
    private TutorialManager tutorialManager;

    private NonSwipeableViewPager mPager;
    private TabLayout tabs;

    private EventBus eventBus = EventBus.getDefault();
    private Me me = Me.getInstance();

    /**
     * Optional listener set through setOnUpdateData; it stays null until then, so page changes
     * call it only when it is present.
     */
    private OnUpdateData onUpdateData;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_tab_host, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null event yields the titles without a request count.
        String[] initialTabTitles = initTabTitle(null);

        mAdapter = new MyAdapter(getChildFragmentManager(), initialTabTitles);

        mPager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the chat requests page, as in MyAdapter.getItem.
                if (position == 1) {
                    showTutorial();
                } else {
                    hideTutorial();
                }

                if (onUpdateData != null) {
                    onUpdateData.onUpdate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        // Links the tabs to the pager so they take their labels from MyAdapter.getPageTitle.
        tabs.setupWithViewPager(mPager);

        setupActionBarElements();
    }

    /**
     * Builds both tab titles, upper-cased, and the first is always the active chats title. A
     * non-null event with a nonzero count formats that count into the requests title, so a count
     * of 3 gives the update string filled with 3. A null event or a count of 0 gives the plain
     * requests title. When isRegularMale is true, the man variants of the requests strings are
     * used.
     */
    private String[] initTabTitle(OnUpdateTabCountEvent countEvent) {
        String[] tabTitles;

        if (countEvent != null && countEvent.getCount() != 0) {
            if (isRegularMale()) {
                tabTitles = new String[]{
                        getResources().getString(R.string.active_chats_tab_title).toUpperCase(),
                        String.format(getResources().getString(R.string.chat_requests_man_tab_title_update).toUpperCase(), countEvent.getCount())
                };
            } else {
                tabTitles = new String[]{
                        getResources().getString(R.string.active_chats_tab_title).toUpperCase(),
                        String.format(getResources().getString(R.string.chat_requests_tab_title_update).toUpperCase(), countEvent.getCount())
                };
            }
        } else {
            if (isRegularMale()) {
                tabTitles = new String[]{
                        getResources().getString(R.string.active_chats_tab_title).toUpperCase(),
                        getResources().getString(R.string.chat_requests_man_tab_title).toUpperCase()
                };
            } else {
                tabTitles = new String[]{
                        getResources().getString(R.string.active_chats_tab_title).toUpperCase(),
                        getResources().getString(R.string.chat_requests_tab_title).toUpperCase()
                };
            }
        }

        return tabTitles;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against registering twice, which EventBus rejects, when onResume runs again after
        // only a pause.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Because of this, tab counts posted while the fragment is stopped are not applied.
        eventBus.unregister(this);
    }

    /**
     * EventBus calls this for each OnUpdateTabCountEvent, such as the one ChatRequestsFragment
     * posts after loading. mAdapter is already set, because registration happens only in onResume,
     * after onViewCreated.
     */
    public void onEvent(OnUpdateTabCountEvent event) {
        String[] tabTitles = initTabTitle(event);

        mAdapter.updateTitles(tabTitles);
    }

    private boolean isRegularMale() {
        // True only when getIsMale and getInterested_plus_female are both true.
        return me.getProfile().getIsMale() && me.getProfile().getInterested_plus_female();
    }

    private void showTutorial() {
        // The tab layout's first child holds the tab views, so its second child is the chat
        // requests tab, which is used as the tutorial anchor.
        View chatRequestTab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        tutorialManager.showTutorialIfNeeded(TutorialTypes.CHAT_REQUESTS, chatRequestTab);
    }

    private void hideTutorial() {
        tutorialManager.hideTutorial();
    }

    public void setOnUpdateData(OnUpdateData onUpdateData) {
        this.onUpdateData = onUpdateData;
    }

    private void setupActionBarElements() {
        // Only a MainActivity host gets the chat title and has its drawer toggle switched with
        // false; other hosts are left unchanged.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();

                activity.setActionBarTitle(getString(R.string.chat).toUpperCase());

                activity.switchNavigationDrawerToggle(false);
            }
        }
    }

    /**
     * Supplies the two pages and their titles; updateTitles replaces the titles array as a whole.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public MyAdapter(FragmentManager fm, String[] titles) {
            super(fm);

            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }


        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position; any
         * position other than 0 gets a ChatRequestsFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (position == 0) {
                fragment = new ActiveChatsFragment();
            } else {
                fragment = new ChatRequestsFragment();
            }

            return fragment;
        }

        public void updateTitles(String[] titles) {
            this.titles = titles;
            // Notifies the pager's observers so they can read the new titles.
            this.notifyDataSetChanged();
        }
    }

}
