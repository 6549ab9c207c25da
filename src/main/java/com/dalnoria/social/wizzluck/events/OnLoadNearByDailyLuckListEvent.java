/*
 * Built empty and filled through setters with a user list and the PageType it belongs to, so one
 * event type can serve both nearby and daily-luck results; both stay null until set.
 */
package com.dalnoria.social.wizzluck.events;

import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.model.UserProfile;

import java.util.List;

public class OnLoadNearByDailyLuckListEvent extends OnBaseResponseEvent {
    private List<UserProfile> nearByUsers;
    private PageType pageType;

    public OnLoadNearByDailyLuckListEvent() {
    }

    /**
     * Returns the stored list whatever the page type is.
     */
    public List<UserProfile> getUsers() {
        return nearByUsers;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public void setNearByUsers(List<UserProfile> nearByUsers) {
        this.nearByUsers = nearByUsers;
    }
}
