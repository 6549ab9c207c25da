/*
 * Turns one JSON entry into a user profile plus its count, its first and last added dates as
 * strings, and a visible flag. The nested user_id object is handed to the UserProfile constructor,
 * and the remaining keys are read with opt getters that supply defaults.
 */
package com.dalnoria.social.wizzluck.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WomanWizzlistResult implements Serializable {

    private UserProfile userProfile;
    private Integer count;
    private String firstAdded;
    private String lastAdded;
    private Boolean visible;

    public WomanWizzlistResult(JSONObject json) {
        try {

            // getJSONObject throws when user_id is missing or not an object; the catch then skips
            // every assignment below, so all five fields stay null.
            this.userProfile = new UserProfile(json.getJSONObject("user_id"));
            this.count = json.optInt("count");
            this.firstAdded = json.optString("date_added");
            this.lastAdded = json.optString("last_date");
            this.visible = json.optBoolean("visible");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getFirstAdded() {
        return firstAdded;
    }

    public void setFirstAdded(String firstAdded) {
        this.firstAdded = firstAdded;
    }

    public String getLastAdded() {
        return lastAdded;
    }

    public void setLastAdded(String lastAdded) {
        this.lastAdded = lastAdded;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
