/*
 * Dividing each axis by standard gravity and taking the length of the vector gives the total force
 * in g, which is about 1 at rest, so a reading must exceed 2.5 g to count. lastShakeTime is the
 * only state kept between readings. register does nothing when init has not run or the device has
 * no accelerometer.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake with the accelerometer: a reading above SHAKE_THRESHOLD g calls the listener,
 * at most once per SHAKE_INTERVAL_MS. Call init, then register and unregister with the screen's
 * resume and pause.
 */
public class ShakeEventManager implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeListner listener;
    private long lastShakeTime;

    public ShakeEventManager() {
    }

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void setListener(ShakeListner listener) {
        this.listener = listener;
    }

    public void register() {
        if (sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The readings include gravity: a phone lying still, reading about (0, 9.81, 0), gives a
        // gForce of about 1.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so against the wall-clock time the first reading above the
        // threshold always passes the interval check.
        if (gForce > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            // The time is stored even with no listener, so that shake still starts the one-second
            // quiet period.
            lastShakeTime = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListner {
        void onShake();
    }
}
