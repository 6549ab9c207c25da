/*
 * Wraps one ChatRequestResponse given at construction and returns that same reference from
 * getResponse; nothing here checks it for null.
 */
package com.dalnoria.social.wizzluck.events;

import com.dalnoria.social.wizzluck.model.responses.ChatRequestResponse;

public class OnChatRequestsLoadedEvent {

    private ChatRequestResponse response;

    public OnChatRequestsLoadedEvent(ChatRequestResponse response) {
        this.response = response;
    }

    public ChatRequestResponse getResponse() {
        return response;
    }

}
