package com.dalnoria.social.wizzluck.events;

/**
 * Base of events that report a server response: the HTTP code, whether it succeeded and, on a
 * network failure, the error message. isSuccess is false until set.
 */
public class OnBaseResponseEvent {
    private int code;
    private boolean isSuccess;
    private String message;

    public OnBaseResponseEvent() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
