package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide version of CircleTransformation: the centre square cropped to a circle, in a bitmap
 * taken from Glide's pool when one is free.
 */
public class CircleTransformationGlide extends BitmapTransformation {

    public CircleTransformationGlide(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else {
            result.eraseColor(Color.TRANSPARENT);
        }
        return CircleTransformation.drawCircle(toTransform, result);
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
