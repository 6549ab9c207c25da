/*
 * One notification, filled by Gson from the icon, title, content and sended_at keys, and also
 * stored through Realm as a RealmObject. Plain getters and setters hold the icon URL, the text and
 * a timestamp string.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class NotificationsModel extends RealmObject {
    @SerializedName("icon")
    private String url;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("sended_at")
    private String timestamp;

    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
