/*
 * Robolectric tests of the LocationSensor singleton with shadow rotation-vector and pressure
 * sensors. They cover heading from the rotation vector, pressure and altitude from the barometer,
 * the throttled checkRestart with its two-second probe, start and stop registration, and
 * SensorRetryTask gated by StateCheck. The main looper's clock is advanced with idleFor, while the
 * five-second age of a reading is waited out in real time.
 */
package com.baidu.location.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.baidu.location.control.TaskController;
import com.baidu.location.state.StateCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationSensorTest {

    private SensorManager sm;
    private Sensor rotation;
    private Sensor pressure;
    private LocationSensor ls;

    @Before
    public void setUp() {
        sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(rotation);
        shadowOf(sm).addSensor(pressure);
        // Clearing the static instance gives each test a fresh singleton.
        LocationSensor.instance = null;
        ls = LocationSensor.getInstance();
    }

    private void send(Sensor s, float... v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build(), s);
    }

    private void after2s() {
        // Runs the delayed tasks due within the next two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void rotationVectorGivesHeadingIn0To360() {
        ls.setOrientationEnabled(true);
        ls.start();
        // turned 100.5 degrees about the vertical axis: azimuth -100.5
        send(rotation, 0, 0, (float) Math.sin(Math.toRadians(100.5 / 2)));
        // -100.5 + 360 = 259.5, but 259 is expected with zero tolerance, so the fraction is
        // dropped.
        assertEquals(259f, ls.getHeading(), 0);
    }

    @Test
    public void barometerGivesPressureAndAltitudeUntil5sOld() throws Exception {
        // checkRestart, not start(), registers the barometer.
        ls.checkRestart();
        send(pressure, 1000f);
        assertEquals(1000f, ls.getRecentPressure(), 0);
        // The standard-atmosphere altitude for 1000 hPa is about 110.9 m.
        assertEquals(110.9, ls.getAltitude(), 0.2);
        after2s();   // a reading came: the barometer stays on
        assertTrue(shadowOf(sm).hasListener(ls, pressure));
        Thread.sleep(5000);
        // After five real seconds the reading is too old and reads as 0.
        assertEquals(0f, ls.getRecentPressure(), 0);
    }

    @Test
    public void checkRestartRegistersAtMostOnceAMinute() {
        ls.checkRestart();
        assertTrue(shadowOf(sm).hasListener(ls, pressure));
        after2s();   // no reading: the delayed task stops listening
        assertFalse(shadowOf(sm).hasListener(ls, pressure));
        ls.checkRestart();
        // A second checkRestart within the minute registers nothing.
        assertFalse(shadowOf(sm).hasListener(ls, pressure));
    }

    @Test
    public void startNeedsAFeatureAndStopDropsThePressure() {
        ls.start();
        // Neither orientation nor the barometer was requested, so start() registers nothing.
        assertFalse(shadowOf(sm).hasListener(ls));
        ls.setOrientationEnabled(true);
        ls.start();
        assertTrue(shadowOf(sm).hasListener(ls, rotation));
        // start() alone leaves the barometer off.
        assertFalse(shadowOf(sm).hasListener(ls, pressure));
        ls.checkRestart();
        send(pressure, 1000f);
        ls.stop();
        assertFalse(shadowOf(sm).hasListener(ls));
        // stop() unregisters every sensor and forgets the pressure even though the reading is
        // fresh.
        assertEquals(0f, ls.getRecentPressure(), 0);
    }

    @Test
    public void retryTaskRunsTheControllerTaskOnlyWhileActive() {
        int[] runs = {0};
        TaskController.getInstance().setTask(() -> runs[0]++);
        SensorRetryTask task = new SensorRetryTask(new SensorTaskOwner());
        StateCheck.setActive(false);
        task.run();
        StateCheck.setActive(true);
        task.run();
        // Only the run made while StateCheck is active reaches the controller's task.
        assertEquals(1, runs[0]);
    }
}
