/*
 * Stores a user's account record for Realm, and Gson fills each field from the snake_case key
 * named in its @SerializedName. Dates are kept as the raw strings received, unparsed.
 * UserProfileModified reads lastLogin as its fallback when the profile itself carries no
 * last_login value.
 */
package com.dalnoria.social.wizzluck.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class UserAccountModel extends RealmObject implements Serializable {

    @SerializedName("id")
    private long id;
    /**
     * Gson maps the is_stuff key here; the accessors are isStuff and setStuff.
     */
    @SerializedName("is_stuff")
    private boolean isStuff;
    @SerializedName("is_active")
    private boolean isActive;
    @SerializedName("date_joined")
    private String dateJoined;
    @SerializedName("last_login")
    private String lastLogin;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isStuff() {
        return isStuff;
    }

    public void setStuff(boolean stuff) {
        isStuff = stuff;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getDateJoined() {
        return dateJoined;
    }

    public void setDateJoined(String dateJoined) {
        this.dateJoined = dateJoined;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }
}
