/*
 * Read-only view of a user profile: identity, description, age, education, location, distance
 * text, pictures, gender, last activity and the linked account model.
 */
package com.dalnoria.social.wizzluck.model;

import java.util.List;

public interface BaseUserProfile {

    String getPseudo();

    String getDescription();

    String getFirstName();

    Integer getAge();

    String getUsername();

    String getEducation();

    String getLocation();

    ProfilePicture getProfilePicture();

    String getDistanceString();

    boolean isMale();

    UserAccountModel getUserAccountModel();

    List<String> getProfilePictureAlbumUrls();

    String getLastActive();

    boolean getIsMale();
}
