package com.dalnoria.social.wizzluck.utils;

import com.dalnoria.social.wizzluck.events.OnBaseResponseEvent;

import retrofit.Response;

/**
 * Interface for the event utils.
 *
 */
public interface EventUtils {

    /**
     * Sends an event.
     *
     * @param object The object we want to send
     */
    void sendEvent(Object object);

    /**
     * Puts an event for a request response.
     *
     * @param response The response from the request.
     * @param object   The event object
     */
    void putEvent(Response response, OnBaseResponseEvent object);

    /**
     * Puts an event for a request failure.
     *
     * @param t      Throwable this is the error we received in the request.
     * @param object The event object.
     */
    void putEvent(Throwable t, OnBaseResponseEvent object);

}
