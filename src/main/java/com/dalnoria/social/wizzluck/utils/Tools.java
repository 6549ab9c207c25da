package com.dalnoria.social.wizzluck.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalnoria.social.wizzluck.constants.Api;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keyboard, media file and vibration helpers.
 */
public class Tools {

    /**
     * Added to the time stamp so that files asked for in the same millisecond still differ.
     */
    private static final AtomicInteger fileCounter = new AtomicInteger();

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hide(activity, view);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        hide(context, editText);
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A new .jpg path in the photo folder, which is created if missing. Null when the folder
     * cannot be created.
     */
    public static String getFilePathForPhoto() {
        return newFilePath(Api.PHOTO_PATH, ".jpg");
    }

    /**
     * A new .3gp path in the audio folder; null when the folder cannot be created.
     */
    public static String getFilePathForAudio() {
        return newFilePath(Api.AUDIO_PATH, ".3gp");
    }

    private static String newFilePath(String folderPath, String extension) {
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return folderPath + File.separator + System.currentTimeMillis() + "_"
                + fileCounter.incrementAndGet() + extension;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Length in milliseconds of a local file or a URL; 0 when it cannot be read.
     */
    public static long getAudioDurationViaMediaPlayer(Context context, String pathOrUrl) {
        if (pathOrUrl == null) {
            return 0;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(pathOrUrl));
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * A short buzz as touch feedback.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }
}
