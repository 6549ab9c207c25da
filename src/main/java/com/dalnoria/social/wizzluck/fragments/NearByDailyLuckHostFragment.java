/*
 * Hosts a two-tab pager whose pages are child fragments for the nearby and daily-luck lists,
 * chosen from PageType by position. onCreateView inflates the layout, onViewCreated wires the
 * adapter, tab strip and page listener and styles the activity's toolbar title, and onResume then
 * jumps to the daily-luck page. Selecting a page asks that child to refresh through OnUpdateData,
 * and resting on the second page shows its tutorial anchored to the second tab. A layout passed in
 * through setFrameLayout is forwarded to each child the adapter creates.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.OnUpdateData;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

public class NearByDailyLuckHostFragment extends RoboFragment {


    /**
     * Forwarded to every child made in getItem; if setFrameLayout has not run by then, children
     * receive null.
     */
    RelativeLayout frameLayout;
    /**
     * With PageType.values() this gives NEAR_BY and DAILY_LUCK; OTHER is never reached.
     */
    static final int NUM_ITEMS = 2;
    private TabLayout tabs;
    private MyAdapter mAdapter;
    private ViewPager mPager;

    @Inject
    private TutorialManager tutorialManager;

    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_nearby_tab_host, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title order must match PageType order, since position indexes both arrays.
        mAdapter = new MyAdapter(getChildFragmentManager(), new String[]{
                getResources().getString(R.string.nearby_tab_title).toUpperCase(),
                getResources().getString(R.string.daily_luck_tab_title).toUpperCase()});

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the left-hand page here while dragging, so position stays 0
                // until the second page settles, and scrolling back switches to 0 at once and
                // hides the tutorial.
                if (position == 1) {
                    showTutorial();
                } else {
                    hideTutorial();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Notifies the selected page's child, found under the tag FragmentPagerAdapter
                // gives it, also after the children were restored.
                Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + position);
                // instanceof also skips a null lookup, as when the page has not been instantiated
                // yet.
                if (page instanceof OnUpdateData) {
                    ((OnUpdateData) page).onUpdate();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tab labels come from the adapter's getPageTitle, so the titles array feeds the tabs
        // directly.
        tabs.setupWithViewPager(mPager);

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        MainActivity activity = (MainActivity) getActivity();
        toolbar = activity.getToolbar();
        initToolBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the user always comes back to the daily-luck tab; if the page
        // actually changes, onPageSelected fires and that child refreshes.
        mPager.setCurrentItem(1);
    }

    private void showTutorial() {
        // The TabLayout's first child is the strip holding the tab views; its child at index 1 is
        // the second tab, used as the tutorial anchor.
        View view = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        tutorialManager.showTutorialIfNeeded(TutorialTypes.DAILYLUCK, view);
    }

    private void hideTutorial() {
        tutorialManager.hideTutorial();
    }

    public class MyAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public MyAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array must hold at least NUM_ITEMS entries or this throws.
            return titles[position];
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists under the page's
            // tag, so children restored from saved state skip the setFrameLayout call.
            NearByDailyLuckChildFragment fragment = NearByDailyLuckChildFragment.newInstance(PageType.values()[position]);
            fragment.setFrameLayout(frameLayout);
            return fragment;
        }
    }

    /**
     * Must be called before the pager creates its pages for the layout to reach the children.
     */
    public void setFrameLayout(RelativeLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    private void initToolBar() {
        if (toolbar != null) {
            TextView titleTextView = (TextView) toolbar.findViewById(R.id.title_wizz);
            titleTextView.setTextColor(getResources().getColor(R.color.counter_text_color));
        }
    }
}
