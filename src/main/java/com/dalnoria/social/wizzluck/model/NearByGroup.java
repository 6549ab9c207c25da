/*
 * Collects user profiles into one nearby group, creating the list on first add and marking each
 * added profile as grouped.
 */
package com.dalnoria.social.wizzluck.model;

import java.util.ArrayList;
import java.util.List;

public class NearByGroup {

    private List<UserProfile> userProfiles;

    public List<UserProfile> getUserProfiles() {
        return userProfiles;
    }

    public void setUserProfiles(List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }

    public NearByGroup() {
    }

    public NearByGroup(List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }

    /**
     * Creates the list lazily, so a group built with the no-argument constructor can still be
     * added to; a null profile is added and then throws on setHasGroup.
     */
    public void addUserProfile(UserProfile userProfile) {
        if (getUserProfiles() == null) {
            setUserProfiles(new ArrayList<UserProfile>());
        }
        getUserProfiles().add(userProfile);
        userProfile.setHasGroup(true);
    }

    /**
     * True only for a non-null list holding exactly one profile.
     */
    public boolean isOneUser() {
        return userProfiles != null && userProfiles.size() == 1 ? true : false;
    }
}
