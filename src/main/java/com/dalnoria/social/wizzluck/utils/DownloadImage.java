/*
 * Abstract AsyncTask base that takes String parameters and produces a Bitmap, without progress
 * values.
 */
package com.dalnoria.social.wizzluck.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class DownloadImage extends AsyncTask<String, Void, Bitmap> {
}
