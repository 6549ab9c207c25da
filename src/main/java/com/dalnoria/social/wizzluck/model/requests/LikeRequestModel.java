package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /userLike/ and /me/userLike/: the account id of the user liked.
 */
public class LikeRequestModel {
    @SerializedName("user_id")
    private long userId;

    public LikeRequestModel(long userId) {
        this.userId = userId;
    }
}
