package com.dalnoria.social.wizzluck.interfaces;

public interface OnTimerChangedListener {
    /**
     * Receives the timer value, in seconds, each time it changes.
     */
    void onTimerChanged(long seconds);
}
