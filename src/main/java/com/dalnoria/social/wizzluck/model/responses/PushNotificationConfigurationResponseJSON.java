/*
 * Gson envelope: the success code goes into result, and the settings object under "results" goes
 * into response.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

public class PushNotificationConfigurationResponseJSON {
    @SerializedName("success")
    private int result;

    @SerializedName("results")
    private PushNotificationConfigurationResponse response;

    public PushNotificationConfigurationResponse getResponse() {
        return response;
    }
}
