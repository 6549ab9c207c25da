package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /chatRequest/: the other user's account id and what to do with the request
 * between us, e.g. "accept" or "decline".
 */
public class ChangeChatRequestStatusRequest {
    @SerializedName("user_id")
    private long userId;

    @SerializedName("status")
    private String status;

    public ChangeChatRequestStatusRequest(long userId, String status) {
        this.userId = userId;
        this.status = status;
    }
}
