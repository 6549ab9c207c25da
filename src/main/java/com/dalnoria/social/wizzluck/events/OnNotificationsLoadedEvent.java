/*
 * Holds a notifications payload given at construction plus an error message that can be attached
 * afterwards; the message stays null unless setErrorMessage is called, and nothing ties the two
 * together.
 */
package com.dalnoria.social.wizzluck.events;

import com.dalnoria.social.wizzluck.model.responses.NotificationsModelJSON;

public class OnNotificationsLoadedEvent {
    NotificationsModelJSON notificationsModelJSON;
    private String errorMessage;

    public OnNotificationsLoadedEvent(NotificationsModelJSON notificationsModelJSON) {
        this.notificationsModelJSON = notificationsModelJSON;
    }

    public NotificationsModelJSON getNotificationsModelJSON() {
        return notificationsModelJSON;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
