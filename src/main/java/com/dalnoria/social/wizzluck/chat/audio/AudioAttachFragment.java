/*
 * Press-and-hold audio recorder: pressing the root view starts recording and an on-screen timer,
 * releasing stops the clip and saves it for the username from the arguments, and sliding onto the
 * cross button discards it. Touch events drive startRecording, stopRecording and cancelRecording,
 * which share the isCanceled and isStopedAutomaticaly flags with the timer callback. The timer is
 * bound to its label in onViewCreated before the touch listener is set, so the first press finds
 * it ready.
 */
package com.dalnoria.social.wizzluck.chat.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.interfaces.OnTimerChangedListener;
import com.dalnoria.social.wizzluck.managers.TimerManager;
import com.dalnoria.social.wizzluck.managers.WizzAudioManager;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class AudioAttachFragment extends RoboFragment implements View.OnTouchListener {

    @InjectView(R.id.cross_record_button) ImageView crossImageButton;
    @InjectView(R.id.audio_record_button) ImageView audioRecordButton;
    @InjectView(R.id.recorder_timer) TextView recorderTimer;
    @Inject TimerManager timerManager;
    @Inject WizzAudioManager audioManager;

    private View rootView;
    private boolean isCanceled;
    private String username;
    private boolean isStopedAutomaticaly;
    private final int MAX_AUDIO_DURATION = 45000; //45 sec

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding the recipient name under usernameTo; getArguments() returns
        // null when none were set, and this line then throws.
        username = getArguments().getString("usernameTo");
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_layout, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timerManager.init(recorderTimer);
        setListeners();
    }

   public void setListeners(){
       rootView.setOnTouchListener(this);
   }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // Stays false when permission is missing, so the down event is not consumed and the rest
        // of that gesture is not delivered to this listener.
        boolean shouldConsume = false;

        //check user's permission
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.v("audioQQ","ACTION_DOWN");
                    startRecording();
                    shouldConsume = true;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.v("audioQQ","ACTION_UP");
                    // A timer-triggered stop has already run stopRecording, so this release only
                    // clears the flag for the next press.
                    if(!isStopedAutomaticaly)
                        stopRecording();
                    else
                        isStopedAutomaticaly = false;
                    shouldConsume = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.v("audioQQ","ACTION_MOVE");
                    // event.getX/getY are relative to the root view and the cross button's edges
                    // to its parent, so the comparison uses one frame while the cross button sits
                    // directly in the root view.
                    if(isPointWithin((int)event.getX(), (int)event.getY(),
                            crossImageButton.getLeft(), crossImageButton.getRight(),
                            crossImageButton.getTop(), crossImageButton.getBottom()) ){
                        Log.v("audioQQ","audioQQ!!!!!!!!!!!!!!!!!!!!");
                        // isCanceled then makes the later ACTION_UP's stopRecording do nothing, so
                        // the clip is not saved.
                        cancelRecording();
                    }
                    shouldConsume = true;
                    break;
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_permission_error_message), Toast.LENGTH_SHORT).show();
        }
        return shouldConsume;
    }


    private void startRecording(){
        // Reset so that a clip cancelled on the previous press does not block stopping this one.
        isCanceled = false;
        viewRecordState();
        timerManager.startTimer(new OnTimerChangedListener() {
            @Override public void onTimerChanged(final long duration) {
                // Exact match: the automatic stop happens only when the timer reports precisely
                // 45000, the 45 s limit.
                if(duration == MAX_AUDIO_DURATION){
                    isStopedAutomaticaly = true;
                    stopRecording();
                }
            }
        });
        audioManager.startRecording();
    }

    private void stopRecording(){
        // After a cancel, both the release and a timer-triggered stop skip this block, leaving the
        // cancelled clip unsaved.
        if (!isCanceled){
            viewDefaultState();
            timerManager.stopTimer();
            // Saves under the recipient name only when the audio manager reports a successful
            // stop.
            if(audioManager.stopRecording()){
                audioManager.save(username);
            }
        }
    }

    private void cancelRecording(){
        isCanceled = true;
        viewDefaultState();
        timerManager.stopTimer();
        audioManager.cancel();
    }


    private boolean isPointWithin(int x, int y, int left, int right, int top, int bottom) {
        // Bounds are inclusive: with left 10 and right 50, x = 50 counts as inside.
        return (x <= right && x >= left && y <= bottom && y >= top);
    }

    private void viewRecordState(){
        recorderTimer.setVisibility(View.VISIBLE);
        crossImageButton.setVisibility(View.VISIBLE);
        audioRecordButton.setSelected(true);
    }

    private void viewDefaultState(){
        recorderTimer.setVisibility(View.INVISIBLE);
        crossImageButton.setVisibility(View.INVISIBLE);
        audioRecordButton.setSelected(false);
    }
}
