package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /me/nearby/: how many users to return, the search distance, and whether blocked
 * users are shown. Count and distance travel as strings, as the older NUMBER and DISTANCE params.
 */
public class NearByRequest {
    @SerializedName("number")
    private String number;

    @SerializedName("distance")
    private String distance;

    @SerializedName("view_blocked")
    private Boolean viewBlocked;

    public NearByRequest(String number, String distance, Boolean viewBlocked) {
        this.number = number;
        this.distance = distance;
        this.viewBlocked = viewBlocked;
    }
}
