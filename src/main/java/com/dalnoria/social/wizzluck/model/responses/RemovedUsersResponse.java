/*
 * Gson envelope that maps the "results" array to the profiles of removed users, returned as the
 * same list.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemovedUsersResponse {
    @SerializedName("results")
    private List<UserProfile> resultList;

    public List<UserProfile> getResult() {
        return resultList;
    }
}
