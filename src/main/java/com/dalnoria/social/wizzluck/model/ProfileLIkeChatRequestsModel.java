package com.dalnoria.social.wizzluck.model;

import java.io.Serializable;

/**
 * One entry of a profile's "chat_request" or "likes" list: the other user's account id and
 * pseudo. Serializable because UserProfile keeps lists of these.
 */
public class ProfileLIkeChatRequestsModel implements Serializable {
    private int userId;
    private String psevdo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPsevdo(String psevdo) {
        this.psevdo = psevdo;
    }
}
