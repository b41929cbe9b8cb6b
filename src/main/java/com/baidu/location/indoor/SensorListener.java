/*
 * Copies accelerometer and orientation readings into shared arrays on a CompassManager and counts
 * readings per sensor. Every write happens while holding the CompassManager's monitor, so a reader
 * that locks the same object sees a complete three-value reading.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 传感器监听：加速度写入accelValues，方向写入orientationValues，并计数
 */
class SensorListener implements SensorEventListener {
    private final CompassManager compass;

    SensorListener(CompassManager compass) {
        this.compass = compass;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (compass) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Only the first three values are copied, so the target array must hold at least
                // three entries.
                System.arraycopy(event.values, 0, compass.accelValues, 0, 3);
                ++compass.accelReadingCount;
            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                for (int i = 0; i < 3; ++i) {
                    compass.orientationValues[i] = event.values[i];
                }
                ++compass.orientationReadingCount;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
