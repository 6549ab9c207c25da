package com.dalnoria.social.wizzluck.events;

/**
 * Carries the number of chat requests to show in the requests tab title.
 */
public class OnUpdateTabCountEvent {
    private int count;

    public OnUpdateTabCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
