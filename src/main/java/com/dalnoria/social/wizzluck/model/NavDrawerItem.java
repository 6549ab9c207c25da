/*
 * Holds the values of one drawer row, fixed by the constructors since there are no setters; the
 * two-argument form leaves the counter hidden with count "0".
 */
package com.dalnoria.social.wizzluck.model;

/**
 * One navigation drawer row: title, icon resource and an optional counter.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean isCounterVisible = false;
    private String count = "0";

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * count is a display string, not a number, and is kept as given even when the counter is
     * hidden.
     */
    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
