/*
 * Runs the location pieces once under Robolectric with fake sensor readings and prints what each
 * does, without asserting anything. First it feeds a dead-reckoning walk: an "ml" fix, then
 * accelerometer swings and an eastward azimuth. Next it checks LocationSensor's rotation heading
 * and how the barometer is registered and dropped around checkRestart. Last, it runs a retry task
 * in both active states. The fields sm, pressure and ls are filled in inside drive() before the
 * helpers that read them are used.
 */
package com.baidu.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.baidu.location.control.TaskController;
import com.baidu.location.dispatch.LocationDispatcher;
import com.baidu.location.heading.HeadingSensor;
import com.baidu.location.sensor.LocationSensor;
import com.baidu.location.state.StateCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.AccessibleObject;
import java.time.Duration;

// Drives each location piece once, doing the SDK's part (by reflection where it is package access).
@RunWith(RobolectricTestRunner.class)
public class LocationDriver {

    /**
     * Set at the start of drive(); sensor(), send() and barometer() all go through it.
     */
    private SensorManager sm;
    private Sensor pressure;
    private LocationSensor ls;

    /**
     * Adds the sensor to the shadow SensorManager so the code under test can find it and register
     * for it.
     */
    private Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(s);
        return s;
    }

    /**
     * Delivers one event, with v as its values, to every listener registered on s.
     */
    private void send(Sensor s, float... v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build(), s);
    }

    /**
     * Lifts access checks so package-private constructors, methods and fields in other packages
     * can be used.
     */
    private static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    /**
     * cls is appended straight after "com.baidu.location", so it must start with a dot, e.g.
     * ".heading.StepLocationManager"; the constructor must take exactly one parameter of the given
     * type.
     */
    private static Object make(String cls, Class<?> type, Object arg) throws Exception {
        return open(Class.forName("com.baidu.location" + cls).getDeclaredConstructor(type)).newInstance(arg);
    }

    /**
     * Only a no-argument method declared on the object's own class is found; inherited ones are
     * not.
     */
    private static void call(Object o, String method) throws Exception {
        open(o.getClass().getDeclaredMethod(method)).invoke(o);
    }

    /**
     * Prints whether ls is still registered for the pressure sensor at the point named by when.
     */
    private void barometer(String when) {
        System.out.println(when + ": barometer on " + shadowOf(sm).hasListener(ls, pressure));
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due; idle(0) runs only what
     * is already due, such as messages posted from other threads.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void drive() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor orient = sensor(Sensor.TYPE_ORIENTATION);
        pressure = sensor(Sensor.TYPE_PRESSURE);
        LocationDispatcher.getInstance().setListener(l -> System.out.println("dispatched "
                + l.getNetworkLocationType() + " " + l.getLatitude() + "," + l.getLongitude()));

        System.out.println("walking east from an ml fix");
        HeadingSensor steps = new HeadingSensor(ctx, (m, az) -> System.out.println("step " + m + " m at " + az));
        // listening is set by reflection before start(), as StepLocationManager.start() does for
        // its own HeadingSensor.
        open(HeadingSensor.class.getDeclaredField("listening")).setBoolean(steps, true);
        steps.start();
        Object manager = make(".heading.StepLocationManager", Context.class, ctx);
        call(manager, "start");
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setNetworkLocationType("ml");
        fix.setBuildingId("b1");
        ((LocationReceiveListener) make(".heading.HandlerLocationListener", manager.getClass(), manager))
                .onReceiveLocation(fix);
        // Gives the main looper a turn so anything the listener posted runs before the first step
        // arrives.
        idle(0);
        // Twenty readings of about 9.8 on z alone give the sampler a device lying still.
        for (int i = 0; i < 20; i++) send(accel, 0, 0, 9.8f);
        // Azimuth 90 in values[0] means east, so the steps should move the fix east.
        send(orient, 90, 0, 0);
        // Readings alternate 12 and 8. The sampling timer runs on its own thread, so real time
        // must pass between readings (300 ms each), and idle(0) then delivers anything it
        // dispatched.
        for (int i = 0; i < 14; i++) {   // 12, 8, 12, ...
            send(accel, 0, 0, i % 2 == 0 ? 12 : 8);
            Thread.sleep(300);
            idle(0);
        }
        steps.stop();
        call(manager, "stop");
        System.out.println("turns " + steps.getTurnCount());

        ls = LocationSensor.getInstance();
        ls.setOrientationEnabled(true);
        Sensor rotation = sensor(Sensor.TYPE_ROTATION_VECTOR);
        ls.start();
        // A rotation vector with only z = sin(θ/2) is a turn of θ about the vertical axis, here
        // 100.5 degrees.
        send(rotation, 0, 0, (float) Math.sin(Math.toRadians(100.5 / 2)));
        System.out.println("heading after a 100.5 degree turn " + ls.getHeading());
        ls.checkRestart();
        barometer("checkRestart");
        send(pressure, 1000f);
        System.out.println("pressure " + ls.getRecentPressure() + " hPa, altitude " + ls.getAltitude() + " m");
        // Real time passes here while the looper clock stays put, so only wall-clock ageing of the
        // reading can show in the next line.
        Thread.sleep(5000);
        System.out.println("5 s later, pressure " + ls.getRecentPressure());
        // Two seconds of looper time lets the delayed barometer check fire; it drops the listener
        // only while getRecentPressure() is still 0.
        idle(2000);
        barometer("no recent reading 2 s on");
        ls.checkRestart();
        barometer("checkRestart again at once");
        ls.stop();

        TaskController.getInstance().setTask(() -> System.out.println("controller task ran"));
        // The constructor takes the owner type, looked up by name because it is package access;
        // null is passed as the owner.
        Runnable retry = (Runnable) make(".sensor.SensorRetryTask",
                Class.forName("com.baidu.location.sensor.SensorTaskOwner"), null);
        // The same task runs twice, first with the state inactive and then active, so both
        // branches print.
        for (boolean active : new boolean[] {false, true}) {
            System.out.println("retry task, active " + active);
            StateCheck.setActive(active);
            retry.run();
        }
    }
}
