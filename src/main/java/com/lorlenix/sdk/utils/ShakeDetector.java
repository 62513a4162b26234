/*
 * Listens to the accelerometer and calls a listener when the total acceleration goes above 2.7
 * times gravity, at most once per second. Registration with the sensor manager happens inside
 * setOnShakeListener, so no events arrive until a listener is set.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值时回调
 */
public class ShakeDetector implements SensorEventListener {

    //合加速度达到重力的倍数算一次摇动
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    //两次摇动回调的最小间隔
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Time of the last reported shake. It starts at 0, so the first reading over the threshold is
     * always reported.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
        // On a device without an accelerometer the listener is stored but never registered, so
        // onShake never fires.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the result is about 1. Readings of (25, 10, 9.81) m/s² become roughly 2.55, 1.02
        // and 1.0 g, giving sqrt(6.50 + 1.04 + 1.0), about 2.92, which is above 2.7 and counts as
        // a shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A strong reading within 1000 ms of the last reported shake is dropped without
            // updating lastShakeTime, so the window is measured from the last callback.
            if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
                return;
            }
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
