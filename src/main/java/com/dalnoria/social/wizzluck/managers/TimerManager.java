package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.interfaces.OnTimerChangedListener;
import com.google.inject.Inject;

import java.util.Date;

public class TimerManager {

    private long currentTime;
    private TextView tvTime;
    private Thread timerThread;
    private long sleepTime = 1000;
    Date noteTS;
    String time = "mm:ss";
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

        currentTime = 0;

        setTimer(currentTime);

        timerThread = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(sleepTime);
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

        noteTS = new Date(currentTime);
        tvTime.setText(DateFormat.format(time, noteTS));
        timerThread.interrupt();
    }

    private void updateTextView() {
        noteTS = new Date(currentTime);
        tvTime.setText(DateFormat.format(time, noteTS));
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setTimer(long value) {
        noteTS = new Date(value);
        tvTime.setText(DateFormat.format(time, noteTS));
    }
}
