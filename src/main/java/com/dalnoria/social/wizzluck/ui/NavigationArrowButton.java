/*
 * ImageView arrow with helpers that show or hide it, attach its click listener and store a
 * ViewPager reference given by the caller.
 */
package com.dalnoria.social.wizzluck.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NavigationArrowButton extends ImageView {
    private ViewPager viewPager;

    public NavigationArrowButton(Context context) {
        super(context);
    }

    public NavigationArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide(){
        // GONE also removes the arrow from layout, unlike INVISIBLE.
        this.setVisibility(GONE);
    }

    public void show(){
        this.setVisibility(VISIBLE);
    }

    public void initClick(OnClickListener clickListener){
        this.setOnClickListener(clickListener);
    }

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
    }
}
