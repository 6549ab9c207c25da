/*
 * Holds one notification's server id, text, image URL and timestamp, with chained setters for
 * building it and a display time formatted by DateTools.
 */
package com.dalnoria.social.wizzluck.model;

import com.dalnoria.social.wizzluck.utils.DateTools;

public class Notification {

    private long serverId;
    private String text;
    private String imgUrl;
    private long timestamp;

    public Notification() {
    }

    /**
     * serverId can be set only here, since no setter exists for it; note that the image URL comes
     * before the text.
     */
    public Notification(long serverId, String imgUrl, String text, long timestamp) {
        this.serverId = serverId;
        this.imgUrl = imgUrl;
        this.text = text;
        this.timestamp = timestamp;
    }

    public long getServerId() {
        return serverId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Each setter returns this, so calls can be chained, for example new
     * Notification().setText(t).setTimestamp(ts).
     */
    public Notification setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public Notification setText(String text) {
        this.text = text;
        return this;
    }

    public Notification setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * How the timestamp is rendered is left entirely to DateTools.getFormattedDateInTimeFormat.
     */
    public String getFormattedTime() {
        return DateTools.getFormattedDateInTimeFormat(getTimestamp());
    }

}
