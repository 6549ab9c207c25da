package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT /me/zaplist/: the account id of the user to add to ("add") or take off ("remove")
 * the removed users list.
 */
public class ChangeRemovedUserListRequest {
    @SerializedName("user_id")
    private long userId;

    @SerializedName("action")
    private String action;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
