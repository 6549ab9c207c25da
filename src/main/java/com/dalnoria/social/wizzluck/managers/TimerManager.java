/*
 * Shows elapsed time as mm:ss in a TextView, counting up from zero in one-second steps on a
 * background thread and posting each tick to the UI thread, where the listener is also told the
 * new value. init must be called before any method that sets the text, and the context must be an
 * Activity, since ticks are posted through it.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.interfaces.OnTimerChangedListener;
import com.google.inject.Inject;

import java.util.Locale;

public class TimerManager {

    private long currentTime;
    private TextView tvTime;
    private Thread timerThread;
    private long sleepTime = 1000;
    Context context;

    @Inject
    public TimerManager(Context context) {
        this.context = context;
    }

    public void init(TextView viewTimerInfo) {
        tvTime = viewTimerInfo;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void startTimer(final OnTimerChangedListener onTimerChangedListener) {

        // Starting always counts from zero, so a value given to setCurrentTime earlier is lost.
        currentTime = 0;

        setTimer(currentTime);

        // A timer still running from an earlier start (another message played before this one
        // was stopped) stops, so that a single thread counts.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        timerThread = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(sleepTime);
                        // The count is the number of completed sleeps times one second, not
                        // measured clock time, so scheduling delays make it lag behind real time.
                        currentTime += sleepTime;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (onTimerChangedListener != null) {
                                    onTimerChangedListener.onTimerChanged(currentTime);
                                }
                                updateTextView();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        timerThread.start();
    }

    public void stopTimer() {

        // The final value is written before interrupting, so the view shows the time reached at
        // stop.
        tvTime.setText(format(currentTime));
        timerThread.interrupt();
    }

    private void updateTextView() {
        tvTime.setText(format(currentTime));
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setTimer(long value) {
        tvTime.setText(format(value));
    }

    /**
     * A duration as minutes and seconds ("mm:ss", "75:02" past an hour), the same in every time zone.
     */
    private static String format(long millis) {
        // For 125000 ms: 125000 / 60000 = 2 minutes and 125000 / 1000 % 60 = 5 seconds, giving
        // "02:05".
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
