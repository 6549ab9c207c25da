/*
 * Plays a short sound resource and can also vibrate, following the device ringer mode and the
 * user's sound preference stored in Me.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.dalnoria.social.wizzluck.data.Me;

public class SoundPlayer
{

    private static final String TAG = SoundPlayer.class.getName();

    /**
     * @param context
     * @param resource - id of resource
     * @param vibrator
     */
    public static void play(Context context, int resource, boolean vibrator) {
        Me me = Me.getInstance();
        if (context == null) {
            Log.d(TAG, "Context is null");
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode returns before the vibration step too. Normal mode plays the sound only if
        // Me allows it. Any other mode, such as vibrate, skips the sound but still reaches the
        // vibration step.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return;
            case AudioManager.RINGER_MODE_NORMAL:
                if(me.getPlaySound()){
                    // Creates a new player on each call and releases it in its completion
                    // listener, so each playback frees its own resources.
                    MediaPlayer mp = MediaPlayer.create(context, resource);
                    mp.setVolume(0.7f, 0.7f);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                    Log.d(TAG, "play");
                }else{
                    Log.d(TAG, "mute");
                }
        }

        if (vibrator){
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 300 milliseconds.
            v.vibrate(300);
        }
    }
}
