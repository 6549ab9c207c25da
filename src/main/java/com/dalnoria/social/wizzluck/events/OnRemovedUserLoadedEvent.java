/*
 * Carries a list of removed-user profiles from the constructor plus a success flag that starts
 * false, so an event built without setSuccess(true) reports failure whatever the list holds.
 */
package com.dalnoria.social.wizzluck.events;

import com.dalnoria.social.wizzluck.model.UserProfile;

import java.util.List;

public class OnRemovedUserLoadedEvent {

    List<UserProfile> removedUsers;
    private boolean isSuccess;

    public OnRemovedUserLoadedEvent(List<UserProfile> removedUsers) {
        this.removedUsers = removedUsers;
    }

    public List<UserProfile> getRemovedUsers() {
        return removedUsers;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
