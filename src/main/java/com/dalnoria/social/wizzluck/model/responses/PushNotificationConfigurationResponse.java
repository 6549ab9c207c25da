/*
 * Server view of a user's push notification settings. It holds the user id, on/off switches for
 * messages, chat requests and daily luck, whether the settings are active, and the last update
 * time as a string. Unlike the request model, the switches arrive as JSON booleans and are kept as
 * booleans, so absent keys read as false.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

public class PushNotificationConfigurationResponse {
    @SerializedName("user")
    private long user;

    @SerializedName("message")
    private boolean message;

    @SerializedName("chat_request")
    private boolean chatRequest;

    @SerializedName("daily_luck")
    private boolean dailyLuck;

    @SerializedName("last_update")
    private String lastUpdate;

    @SerializedName("is_active")
    private boolean isActive;

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public boolean isChatRequest() {
        return chatRequest;
    }

    public void setChatRequest(boolean chatRequest) {
        this.chatRequest = chatRequest;
    }

    public boolean isDailyLuck() {
        return dailyLuck;
    }

    public void setDailyLuck(boolean dailyLuck) {
        this.dailyLuck = dailyLuck;
    }

    /**
     * The field is isActive, but the setter is setActive. So setActive(true) sets the field that
     * is_active maps to.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
