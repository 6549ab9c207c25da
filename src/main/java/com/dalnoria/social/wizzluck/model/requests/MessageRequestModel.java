package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT /me/friend/: a text message sent to the chat username of a friend.
 */
public class MessageRequestModel {
    @SerializedName("friend_username")
    private String friendUsername;

    @SerializedName("message")
    private String message;

    public MessageRequestModel(String friendUsername, String message) {
        this.friendUsername = friendUsername;
        this.message = message;
    }
}
