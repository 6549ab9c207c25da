/*
 * Draws a grey track, a coloured selected segment and two thumbs, and keeps the selection as two
 * fractions of the range, so the bounds can be any Number type. onTouchEvent picks a thumb on
 * ACTION_DOWN, moveThumb turns each touch x into a fraction through toNormalizedX, and
 * notifyListener turns the fractions back into values through toValue. normalizedMin never exceeds
 * normalizedMax, because both setters and moveThumb clamp each thumb against the other.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dalnoria.social.wizzluck.R;

/**
 * Slider with two thumbs that select a range between an absolute minimum and maximum. A touch
 * moves the thumb nearer to it; the listener hears the new range when the finger lifts, and also
 * while dragging if setNotifyWhileDragging(true). Setting values in code does not notify.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * pressedThumb is NONE between gestures, so a MOVE or UP that arrives without a chosen thumb
     * changes nothing.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    /**
     * Kept for its runtime type, which toValue uses to decide the boxed type it returns.
     */
    private final T absoluteMinValue;
    private final double absoluteMin, absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * thumbRadius is also the inset at each end of the track, so a thumb at 0 or 1 is drawn fully
     * inside the view.
     */
    private final float thumbRadius, lineHeight;
    /**
     * Selected values as fractions of the absolute range, 0 to 1.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = NONE;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives a 24 px thumb radius and an 8 px track.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Kept inside the absolute range; a selected maximum below it is raised to it.
     */
    public void setSelectedMinValue(T value) {
        // With bounds 18 and 60, a value of 10 gives (10 - 18) / 42, below 0, so it is clamped to
        // 0.
        normalizedMin = Math.max(0d, Math.min(1d, toNormalized(value)));
        normalizedMax = Math.max(normalizedMax, normalizedMin);
        invalidate();
    }

    /**
     * Kept inside the absolute range; a selected minimum above it is lowered to it.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(0d, Math.min(1d, toNormalized(value)));
        normalizedMin = Math.min(normalizedMin, normalizedMax);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double toNormalized(T value) {
        // Equal bounds would divide by zero; instead every value maps to 0.
        return absoluteMax == absoluteMin ? 0d : (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /**
     * The value of a fraction of the range, in the type of the bounds (whole types are rounded).
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // With Integer bounds 18 and 60, 0.5 gives 18 + 21 = 39, and 0.25 gives 28.5, which
        // Math.round makes 29.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number n;
        if (absoluteMinValue instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            n = (float) v;
        } else {
            // Any other Number type is returned as a Double.
            n = v;
        }
        return (T) n;
    }

    private float toScreenX(double normalized) {
        // With a 400 px width and a 24 px radius the track spans 352 px, so 0.5 lands at 24 + 176
        // = 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width can be 0 or less, giving 0; touches beyond either end of the
        // track clamp to 0 or 1.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 20 thumb radii, e.g. 480 px at a 24 px radius.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        // The thumb's diameter plus vertical padding, cut down to the parent's size when the
        // parent sets one.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float minX = toScreenX(normalizedMin), maxX = toScreenX(normalizedMax);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.range_seek_bar));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        // The thumb being dragged is drawn at full radius, the other at 80 percent.
        canvas.drawCircle(minX, centerY, pressedThumb == MIN ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, centerY, pressedThumb == MAX ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With thumbs at 100 and 300, a touch at 180 is 80 from the first and 120 from the
                // second, so MIN is chosen.
                float minDistance = Math.abs(x - toScreenX(normalizedMin));
                float maxDistance = Math.abs(x - toScreenX(normalizedMax));
                // On a tie (thumbs on one spot) the side of the touch decides.
                pressedThumb = minDistance < maxDistance || (minDistance == maxDistance && x < toScreenX(normalizedMin))
                        ? MIN : MAX;
                setPressed(true);
                if (getParent() != null) {
                    // Inside a ScrollView, keep the drag for the thumbs.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The down itself moves the chosen thumb to the finger, so a tap away from a thumb
                // makes it jump there.
                moveThumb(x);
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != NONE) {
                    moveThumb(x);
                    pressedThumb = NONE;
                    setPressed(false);
                    invalidate();
                    // Sent on every lift, whether or not the listener also heard during the drag.
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The thumb stays where the drag left it, and the listener hears of that only if
                // it was told while dragging.
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        double normalized = toNormalizedX(x);
        if (pressedThumb == MIN) {
            // The minimum thumb stops at the maximum thumb and cannot pass it; the maximum thumb
            // stops likewise at the minimum.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
