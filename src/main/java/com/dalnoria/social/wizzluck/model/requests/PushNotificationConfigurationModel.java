/*
 * Request body for push notification preferences. The message, chat request and daily luck
 * switches are set as booleans but stored as the strings "true" or "false", and Gson sends them
 * that way. The is... getters return those strings, or null for any switch never set.
 */
package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotificationConfigurationModel implements Serializable {
    @SerializedName("message")
    private String message;

    @SerializedName("chat_request")
    private String chatRequest;

    @SerializedName("daily_luck")
    private String dailyLuck;

    public String isMessagePushEnable() {
        return message;
    }

    /**
     * String.valueOf turns the flag into text, so setMessage(false) produces "message":"false" in
     * the JSON, not a boolean.
     */
    public void setMessage(boolean message) {
        this.message = String.valueOf(message);
    }

    public String isChatRequestPushEnable() {
        return chatRequest;
    }

    public void setChatRequest(boolean chatRequest) {
        this.chatRequest = String.valueOf(chatRequest);
    }

    public String isDailyLuckPushEnable() {
        return dailyLuck;
    }

    public void setDailyLuck(boolean dailyLuck) {
        this.dailyLuck = String.valueOf(dailyLuck);

    }
}
