/*
 * Robolectric test of CompassManager with fake sensors. It adds accelerometer and orientation
 * sensors to the shadow sensor manager and starts the compass, checking that its listener is
 * registered for both. It then sends an orientation of 90 followed by accelerometer readings, and
 * checks when the heading count changes and what heading is recorded. Finally it checks that stop
 * removes the listener from every sensor.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melmebex.map.PositionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassManagerTest {

    /**
     * Builds an event carrying the given values and delivers it to every listener registered for
     * that sensor.
     */
    private static void send(ShadowSensorManager sensors, Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void aStepTakesTheHeadingAndStopUnregisters() throws Exception {
        Activity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(accel);
        sensors.addSensor(orientation);
        // The step callback is empty, and the test reads the results through getHeadingCount and
        // getHeading instead.
        CompassManager compass = new CompassManager(activity, (stepLength, heading) -> { });
        compass.start();
        assertTrue(sensors.hasListener(compass.listener, accel));
        assertTrue(sensors.hasListener(compass.listener, orientation));

        // The orientation is sent first, so 90 is the latest heading when a step is counted.
        send(sensors, orientation, 90F, 0F, 0F);
        // Nineteen readings of 12 leave the count at -1 and the twentieth moves it to 0, which
        // pins the exact number of samples needed.
        for (int i = 0; i < 19; i++) {
            send(sensors, accel, 0F, 0F, 12F);
        }
        assertEquals(-1, compass.getHeadingCount());
        send(sensors, accel, 0F, 0F, 12F);
        assertEquals(0, compass.getHeadingCount());
        // A second passing with no new readings must not add a heading.
        Thread.sleep(1000);
        assertEquals(0, compass.getHeadingCount());

        // A reading of 9.8 follows the high ones. The loop then polls every 20 ms, up to 100
        // times, until the count reaches 1.
        send(sensors, accel, 0F, 0F, 9.8F);
        for (int i = 0; i < 100 && compass.getHeadingCount() < 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, compass.getHeadingCount());
        // The recorded heading must equal the orientation's first value, 90, within 1e-6.
        assertEquals(90.0, compass.getHeading(), 1e-6);

        compass.stop();
        assertFalse(sensors.hasListener(compass.listener));
    }
}
