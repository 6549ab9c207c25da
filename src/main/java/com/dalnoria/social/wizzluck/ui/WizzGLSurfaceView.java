package com.dalnoria.social.wizzluck.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.math.BigDecimal;

/**
 * OpenGL ES 2 surface that turns the renderer's camera yaw, either from the gyroscope or from
 * horizontal drags, depending on enabledUseGyro. When the flag is true, sensor events change the
 * yaw and touches go to the normal GLSurfaceView handling. When it is false, sensor events are
 * ignored and drags change the yaw. Each write to the renderer's cam_yaw is made while holding its
 * CAM_LOCK. The host has to forward onResume and onPause, which also register and unregister the
 * gyroscope listener.
 */
public class WizzGLSurfaceView extends GLSurfaceView implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensorGyroscope;
    private WizzRenderer wizzRenderer;

    private float mPreviousX;

    private final float TOUCH_SCALE_FACTOR = 50.0f;


    private float timestamp;
    private final float[] deltaRotationVector = new float[4];
    private static final float NS2S = 1.0f / 1000000000.0f;

    private boolean enabledUseGyro = true;

    public WizzGLSurfaceView(Context context) {
        super(context);
        // The client version has to be set before setRenderer to get an OpenGL ES 2 context.
        setEGLContextClientVersion(2);

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        wizzRenderer = new WizzRenderer();
        setRenderer(wizzRenderer);
    }

    public void setEnabledUseGyro(boolean enabledUseGyro) {
        this.enabledUseGyro = enabledUseGyro;
    }

    public boolean isEnabledUseGyro() {
        return enabledUseGyro;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (enabledUseGyro) {
            return super.onTouchEvent(e);
        } else {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //lets make things a little more smooth
                    float dx = x - mPreviousX;
                    // Each move step is clamped to a tenth of the root view's width; on a 1080 px
                    // wide root, the most that counts per event is 108 px.
                    if (dx > getRootView().getWidth() / 10.0f) {
                        dx = getRootView().getWidth() / 10.0f;
                    }
                    if (dx < -(getRootView().getWidth() / 10.0f)) {
                        dx = -(getRootView().getWidth() / 10.0f);
                    }
                    // Yaw changes by 50 × dx / width degrees, so a 108 px step on a 1080 px root
                    // turns it by 5 degrees. Dragging right lowers the yaw, and % keeps the value
                    // strictly between -360 and 360.
                    float new_yaw = (wizzRenderer.cam_yaw - TOUCH_SCALE_FACTOR * dx / getRootView().getWidth()) % 360;
                    synchronized (wizzRenderer.CAM_LOCK) {
                        wizzRenderer.cam_yaw = new_yaw;
                    }
                    System.out.println("Yaw=" + new_yaw + "   Pitch=");
                    break;
            }
            // Updated for every action, including ACTION_DOWN, so the first move is measured from
            // where the finger landed.
            mPreviousX = x;
            postInvalidate();

            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            // SENSOR_DELAY_UI gives a rate suited to UI updates; the matching unregister happens
            // in onPause.
            mSensorManager.registerListener(this, mSensorGyroscope, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!enabledUseGyro) {
            return;
        }

        // An event is dropped when its X-axis rate is below 0.005 rad/s, even though the yaw
        // update below reads only the Y axis.
        if (Math.abs(event.values[0]) < 0.005f) {
            // ignore very small rotations around the X axis
            return;
        }
        // The first event after startup only records its timestamp.
        if (timestamp != 0) {
            final float dT = (event.timestamp - timestamp) * NS2S;
            final float axisX = event.values[0];
            final float axisY = event.values[1];

            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Rates are rounded to one decimal with half-down rounding, for example 0.26
                // becomes 0.3 and 0.04 becomes 0.0, which damps small jitter.
                final float newAxisX = BigDecimal.valueOf(axisX).setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                final float newAxisY = BigDecimal.valueOf(axisY).setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                // Only in portrait, the yaw changes by 4.35 × the rounded Y rate on each event,
                // whatever the time between events; a rate of 0.3 lowers it by 1.305.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    synchronized (wizzRenderer.CAM_LOCK) {
                        wizzRenderer.cam_yaw -= 4.35f * newAxisY;
                    }
                }
            }
        }
        timestamp = event.timestamp;
        float[] deltaRotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
