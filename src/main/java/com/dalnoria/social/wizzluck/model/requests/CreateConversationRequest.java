package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT (create) and PATCH (delete) /me/conversations/: the two chat usernames.
 */
public class CreateConversationRequest {
    @SerializedName("username")
    private String username;

    @SerializedName("friend_username")
    private String friendUsername;

    public CreateConversationRequest(String username, String friendUsername) {
        this.username = username;
        this.friendUsername = friendUsername;
    }
}
