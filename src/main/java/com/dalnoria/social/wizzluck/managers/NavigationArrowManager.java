/*
 * Shows or hides a left and right arrow to match the current ViewPager page. Callers must set both
 * arrows and the pager before initArrows, which hands the pager to each arrow and records the page
 * count. The listener added in setViewPager then calls swipe on every page selection. With a
 * single page, both arrows are hidden and later swipes change nothing.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.dalnoria.social.wizzluck.ui.NavigationArrowButton;
import com.google.inject.Inject;

/**
 * Functional Class to manage arrow when pageAdatpter unable flip through page
 */

public class NavigationArrowManager {

    private ViewPager viewPager;
    private NavigationArrowButton arrowToRight;
    private NavigationArrowButton arrowToLeft;
    private Context context;
    private int pageCount;
    /**
     * Cleared by initArrows for a single page; nothing shown sets it back to true.
     */
    private boolean isNavigationEnabled = true;

    @Inject
    public NavigationArrowManager(Context context) {
        this.context = context;
    }

    /**
     * A size of 1 hides both arrows. Any other size shows the arrow state for page 0, where only
     * the right arrow is visible.
     */
    public void initArrows(int size) {
        arrowToLeft.setViewPager(viewPager);
        arrowToRight.setViewPager(viewPager);
        pageCount = size;

        if (size == 1) {
            arrowToLeft.hide();
            arrowToRight.hide();
            isNavigationEnabled = false;
        } else {
            swipe(0);
        }
    }

    /**
     * Example with pageCount 3: page 0 shows only the right arrow, page 2 only the left, and page
     * 1 both. Page 0 is tested first, so it wins if it is also the last page.
     */
    public void swipe(int pos) {

        if (isNavigationEnabled) {
            if (pos == 0) {
                arrowToLeft.hide();
                arrowToRight.show();
            } else if (pos == pageCount - 1) {
                arrowToLeft.show();
                arrowToRight.hide();
            } else {
                arrowToRight.show();
                arrowToLeft.show();
            }
        }
    }

    public void setArrowToRight(NavigationArrowButton arrowToRight) {
        this.arrowToRight = arrowToRight;
    }

    public void setArrowToLeft(NavigationArrowButton arrowToLeft) {
        this.arrowToLeft = arrowToLeft;
    }


    /**
     * Each call adds another listener to the given pager, and every listener calls swipe.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                swipe(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
