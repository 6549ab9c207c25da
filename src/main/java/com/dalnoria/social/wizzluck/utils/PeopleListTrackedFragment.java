/*
 * Base for tracked people-list fragments whose subclasses must handle adding a UserProfile to the
 * wish list.
 */
package com.dalnoria.social.wizzluck.utils;

import com.dalnoria.social.wizzluck.model.UserProfile;

public abstract class PeopleListTrackedFragment  extends TrackedFragment{
    public abstract void addUserToWishList(UserProfile userProfile);
}
