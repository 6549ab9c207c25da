/*
 * Gson envelope whose "results" array becomes a list of daily luck entries, returned as is.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyLuckResponseJSON {

    @SerializedName("results")
    private List<DailyLuckResponse> resultList;

    public List<DailyLuckResponse> getResult() {
        return resultList;
    }
}
