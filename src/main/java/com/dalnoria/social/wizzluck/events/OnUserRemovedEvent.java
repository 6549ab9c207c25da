package com.dalnoria.social.wizzluck.events;

/**
 * Posted when a user is added to the removed users list; carries that user's account id.
 */
public class OnUserRemovedEvent {
    private long userId;

    public OnUserRemovedEvent(long userId) {
        this.userId = userId;
    }
}
