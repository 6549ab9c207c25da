/*
 * Server base URLs with CURRENT_SERVER set to the production one, an HTTP timeout, an API date
 * pattern, and local folders for audio and photo files under external storage.
 */
package com.dalnoria.social.wizzluck.constants;

import android.os.Environment;

import java.io.File;

public class Api {

    public static final long HTTP_TIMEOUT = 60000;
    public static final String API_DATE_FORMAT = "yyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String PROD_URL = "http://api.service.example";
    public static final String DEV_URL = "http://dev.studio.example";
    public static final String RC_URL = "http://rc.studio.example";
    public static final String CURRENT_SERVER = PROD_URL;

    /**
     * Evaluated once when the class loads, giving <external dir>/wizzluck; AUDIO_PATH and
     * PHOTO_PATH each append one more folder.
     */
    public static final String LOCAL_PATH_BASE = Environment.getExternalStorageDirectory()
            + File.separator + "wizzluck";
    public static final String AUDIO_PATH = LOCAL_PATH_BASE + File.separator + "audio";
    public static final String PHOTO_PATH = LOCAL_PATH_BASE + File.separator + "photo";
}
