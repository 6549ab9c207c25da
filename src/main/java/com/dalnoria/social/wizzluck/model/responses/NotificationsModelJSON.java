/*
 * Gson envelope for notifications, handed out newest first.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationsModelJSON {

    @SerializedName("notifications")
    private List<NotificationsModel> notifications;

    public List<NotificationsModel> getNotifications() {
        // Sorts the stored list in place on every call. The list and each timestamp must be
        // non-null.
        Collections.sort(this.notifications, new Comparator<NotificationsModel>() {
            @Override
            public int compare(NotificationsModel lhs, NotificationsModel rhs) {
                // Swapping lhs and rhs gives descending string order, for example "b" before "a".
                // This matches time order only if the timestamps sort correctly as text.
                return rhs.getTimestamp().compareTo(lhs.getTimestamp());
            }
        });

        return notifications;
    }

    public NotificationsModelJSON(List<NotificationsModel> notifications) {
        this.notifications = notifications;
    }
}
