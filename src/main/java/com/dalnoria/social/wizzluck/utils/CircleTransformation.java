package com.dalnoria.social.wizzluck.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image to a circle, transparent
 * around it.
 */
public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = drawCircle(source, Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        // Picasso wants the source recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }

    /**
     * Draws the centre square of source as a circle filling target, a bitmap whose side is the
     * shorter side of source, and returns target.
     */
    static Bitmap drawCircle(Bitmap source, Bitmap target) {
        int size = target.getWidth();
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(target).drawCircle(r, r, r, paint);
        if (squared != source) {
            squared.recycle();
        }
        return target;
    }
}
