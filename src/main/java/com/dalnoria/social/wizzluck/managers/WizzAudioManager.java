/*
 * Plays one chat audio message inside a list row and records new audio messages. init must run
 * first: it binds the row's play button, time label and seek bar, and shows the message's full
 * length through TimerManager. play builds a fresh MediaPlayer for the message at position in the
 * conversation with username. While playing, each timer tick moves the seek bar; stop or
 * completion resets the timer to the full duration. Recording runs in this order: startRecording,
 * then stopRecording or cancel, then save to send the file through ChatXmppSmack.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.interfaces.IWizzAudio;
import com.dalnoria.social.wizzluck.interfaces.OnTimerChangedListener;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.utils.Network;
import com.dalnoria.social.wizzluck.utils.Tools;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WizzAudioManager implements IWizzAudio {

    /**
     * Field-injected after the constructor returns, so it is first used in init.
     */
    @Inject
    TimerManager timerManager;

    private MediaPlayer mediaPlayer;
    /**
     * Index of the played message in the conversation's message list for username.
     */
    private int position;
    private String username;
    private ImageView playButton;
    private TextView timer;
    private SeekBar audioSeeBar;
    private Context context;
    private View rootView;
    /**
     * Path of the current recording. It stays set after stopRecording so that cancel can delete
     * the file and save can send it.
     */
    private String outputFile = null;
    private MediaRecorder myAudioRecorder;


    @Inject
    WizzAudioManager(Context context) {
        this.context = context;
    }


    public void init(View sharedView, int position, String username) {
        this.position = position;
        this.username = username;
        rootView = sharedView;
        playButton = (ImageView) sharedView.findViewById(R.id.play_stop_button);
        timer = (TextView) sharedView.findViewById(R.id.time);
        audioSeeBar = (SeekBar) sharedView.findViewById(R.id.audio_seekbar);

        // Returning true consumes every touch, so the user cannot drag the bar. Progress moves
        // only through updateSeekBar.
        audioSeeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The timer label must be handed over before setTimerDuration writes the duration into it.
        timerManager.init(timer);
        setTimerDuration();
    }

    /**
     * Measures the message length and shows it as the timer value. Any missing link (no
     * conversations, no conversation for username, too few messages) leaves the timer unchanged.
     * With a connection it measures getLocalContent; otherwise it uses the file from
     * createFileFromUrl if that file exists, else getLocalStorageContent.
     */
    private void setTimerDuration() {
        if (Me.getInstance().getConversations() != null) {
            Conversation convo = Me.getInstance().getConversations().get(username);
            if (convo != null) {
                List<MessageContent> messages = convo.getMessages();
                // Requires at least position + 1 messages; for example, position 3 needs four or
                // more.
                if (messages != null && messages.size() > position) {
                    MessageContent messageContent = messages.get(position);
                    boolean isConnection = Network.isConnectionEnabled(context);
                    File audioFile = messageContent.createFileFromUrl();
                    String localStoragePath;
                    if (audioFile != null && audioFile.exists()) {
                        localStoragePath = audioFile.getPath();
                    } else {
                        localStoragePath = messageContent.getLocalStorageContent();
                    }
                    long duration = Tools.getAudioDurationViaMediaPlayer(context, isConnection ? messageContent.getLocalContent() : localStoragePath);
                    timerManager.setTimer(duration);
                }
            }
        }
    }

    /**
     * Uses the same source choice as setTimerDuration, but the lookup chain has no null checks, so
     * the conversation and the message must already exist.
     */
    private void initMediaPlayer() {
        boolean isConnection = Network.isConnectionEnabled(context);
        MessageContent messageContent = Me.getInstance().getConversations().get(username).getMessages().get(position);
        String url = messageContent.getLocalContent();
        File audioFile = messageContent.createFileFromUrl();
        String localStoragePath;
        if (audioFile != null && audioFile.exists()) {
            localStoragePath = audioFile.getPath();
        } else {
            localStoragePath = messageContent.getLocalStorageContent();
        }
        // The previous player is released before the next one is built.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            // If create throws, the assignment is skipped and mediaPlayer stays null.
            mediaPlayer = MediaPlayer.create(context, Uri.parse(isConnection ? url : localStoragePath));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // MediaPlayer.create returns null when the source cannot be prepared, so every listener is
        // attached only when a player exists.
        if (mediaPlayer != null) {
            // At the end of playback the label shows the full duration again, the timer stops and
            // the button flips back to its not-playing state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    setTimerDuration();
                    timerManager.stopTimer();
                    playButton.setSelected(!playButton.isSelected());
                    Log.v("", "");
                }
            });

            audioSeeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        //continue
                    } else {
                        if (mediaPlayer.isPlaying() && progress != 0) {
                            updateSeekBar();
                        }
                    }
                }
            });
        }
    }

    /**
     * Selected means playing: a click stops when selected, otherwise plays, then flips the state.
     */
    private void setListeners(){
        playButton.setSelected(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playButton.isSelected()){
                    stop();
                }else {
                    play();
                }
                playButton.setSelected(!playButton.isSelected());
            }
        });
    }

    /**
     * Does nothing when init has not set the button.
     */
    public void removeListeners(){
        if(playButton != null){
            playButton.setOnClickListener(null);
        }
    }

    /**
     * Records from the microphone as 3GPP with AMR-NB. If Tools gives no path, the recorder is
     * configured but never started, and stopRecording then returns false.
     */
    public void startRecording() {
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        outputFile = Tools.getFilePathForAudio();
        if(outputFile != null){
            myAudioRecorder.setOutputFile(outputFile);
            try {
                myAudioRecorder.prepare();
                myAudioRecorder.start();
            } catch (IOException e) {
                // After a failed prepare the recorder stays unstarted; a later stopRecording then
                // hits the RuntimeException branch and shows the too-short toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new player on every call, releasing the previous one. The seek bar maximum is the
     * player duration in milliseconds.
     */
    public void play() {

        initMediaPlayer();

        if (mediaPlayer != null) {
            audioSeeBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            // Each timer tick pushes the current timer time into the seek bar.
            timerManager.startTimer(new OnTimerChangedListener() {
                @Override
                public void onTimerChanged(long millis) {
                    updateSeekBar();
                }
            });

            // A seek that lands exactly on the duration stops playback.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    int maxDuration = mp.getDuration();
                    int currentPosition = mp.getCurrentPosition();
                    if(currentPosition == maxDuration){
                        stop();
                    }
                }
            });
        }
    }

    /**
     * Sets the progress once; the timer calls this on every tick while playing. context must be
     * an Activity, or this cast throws ClassCastException.
     */
    private void updateSeekBar(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    audioSeeBar.setProgress((int) timerManager.getCurrentTime());
                }
            }
        });
    }

    /**
     * The player keeps its position, but play rebuilds the player, so resuming starts from the
     * beginning.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            timerManager.stopTimer();
        }


    }

    /**
     * The player is stopped but not released; play releases it before building the next one.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            setTimerDuration();
            timerManager.stopTimer();
        }
    }

    /**
     * Returns true only when a recorder and an output file exist and stop succeeds.
     * MediaRecorder.stop throws RuntimeException when nothing usable was recorded. In that case the
     * recorder is released too and a toast is shown.
     */
    public boolean stopRecording(){

        boolean ok = false;
        try {
            if (myAudioRecorder != null && outputFile != null) {
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                ok = true;
            }
        } catch(RuntimeException e) {
            myAudioRecorder.release();
            myAudioRecorder = null;
            Toast.makeText(context, context.getString(R.string.audio_too_short_message), Toast.LENGTH_SHORT).show();
        }

        return ok;
    }

    /**
     * The file is deleted whatever stopRecording returned; outputFile keeps the deleted path.
     */
    public void cancel(){
        stopRecording();
        Tools.deleteFile(outputFile);
    }

    /**
     * The parameter shadows the username field, so the recipient can be a different user than the
     * played conversation's.
     */
    public void save(String username) {
        if(outputFile!=null) ChatXmppSmack.getInstance().sendAudio(username, outputFile);
    }
}
