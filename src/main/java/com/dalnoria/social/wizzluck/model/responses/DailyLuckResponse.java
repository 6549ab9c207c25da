/*
 * One daily luck entry: a profile under "saw" and the time it was seen.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.dalnoria.social.wizzluck.model.UserProfile;
import com.google.gson.annotations.SerializedName;

public class DailyLuckResponse {
    @SerializedName("saw")
    UserProfile userProfile;

    @SerializedName("date_saw")
    String dateSaw;

    public String getDateSaw() {
        return dateSaw;
    }
    /**
     * Copies dateSaw onto the held profile on every call, so the profile must be non-null.
     */
    public UserProfile getUserProfile() {
        userProfile.setDateSaw(dateSaw);
        return userProfile;
    }
}
