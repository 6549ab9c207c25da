/*
 * Gson-mapped reply listing chat requests: the profiles received, the profiles sent, a success
 * flag and a count_sent number. The constructor can also build one directly, and in that case it
 * derives the count from the two lists.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRequestResponse {
    @SerializedName("received")
    private List<UserProfile> receivedRequests;

    @SerializedName("sent")
    private List<UserProfile> sentRequests;

    @SerializedName("success")
    private int success;

    @SerializedName("count_sent")
    private int countSent;

    public int getCountSent() {
        return countSent;
    }

    public List<UserProfile> getReceivedRequests() {
        return receivedRequests;
    }

    public List<UserProfile> getSentRequests() {
        return sentRequests;
    }

    public int getSuccess() {
        return success;
    }

    public ChatRequestResponse(List<UserProfile> receivedRequests, List<UserProfile> sentRequests, int success) {
        this.receivedRequests = receivedRequests;
        this.sentRequests = sentRequests;
        this.success = success;

        // Both lists must be non-null for the count to be set; otherwise it stays 0. Example: 3
        // received and 2 sent give 5.
        if (this.receivedRequests != null && this.sentRequests != null)
            countSent = this.receivedRequests.size() + this.sentRequests.size();
    }
}
