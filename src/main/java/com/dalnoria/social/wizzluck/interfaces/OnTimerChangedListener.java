package com.dalnoria.social.wizzluck.interfaces;

public interface OnTimerChangedListener {
    /**
     * Receives the timer value, in milliseconds, each time it changes.
     */
    void onTimerChanged(long millis);
}
