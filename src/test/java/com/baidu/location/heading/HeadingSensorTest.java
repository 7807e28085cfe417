/*
 * Robolectric tests of step detection and dead reckoning. Shadow accelerometer and orientation
 * events feed a HeadingSensor, which reports each step as a length and an azimuth. Inside
 * StepLocationManager those steps move the last base fix and, through LocationDispatcher, end up
 * in the dispatched list. Samples come either from the sensor's own timer in real time or by hand
 * through onSample() after updateTimer is cancelled, and the main looper is idled so posted work
 * runs. Base fixes arrive through HandlerLocationListener.
 */
package com.baidu.location.heading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.dispatch.LocationDispatcher;
import com.baidu.location.status.StatusMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadingSensorTest {

    private Context ctx;
    private SensorManager sm;
    private Sensor accel;
    private Sensor orient;
    /**
     * Everything LocationDispatcher hands out during one test.
     */
    private final List<BDLocation> dispatched = new ArrayList<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(orient);
        // The dispatcher is a singleton, so each test points it at its own fresh list.
        LocationDispatcher.getInstance().setListener(dispatched::add);
    }

    @After
    public void tearDown() {
        // StatusMonitor is shared as well, and clearing suspension keeps one test from silencing
        // dispatch in the next.
        StatusMonitor.getInstance().setSuspended(false);
    }

    private void send(Sensor s, float... v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build(), s);
    }

    // 20 samples at rest (the least onSample works with), then the azimuth
    private void rest(float azimuth) {
        for (int i = 0; i < 20; i++) send(accel, 0, 0, 9.8f);
        // The first orientation value is the azimuth that later steps report.
        send(orient, azimuth, 0, 0);
    }

    // One stride sampled by hand after the 440 ms gap: a peak, then a drop by swing
    private void step(HeadingSensor hs, float swing) throws InterruptedException {
        // Real time must pass here: sleeping 450 ms puts the peak beyond the 440 ms gap.
        Thread.sleep(450);
        // A peak of 8 + swing, then back to 8, so the drop of swing sets the step length.
        send(accel, 0, 0, 8 + swing);
        hs.onSample();
        send(accel, 0, 0, 8);
        hs.onSample();
        // Runs what the step posted to the main looper, such as a dispatch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StepLocationManager startManager() {
        StepLocationManager m = new StepLocationManager(ctx);
        m.start();
        m.headingSensor.updateTimer.cancel();   // samples are taken by hand
        return m;
    }

    private void receive(StepLocationManager m, String type, String building) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setNetworkLocationType(type);
        fix.setBuildingId(building);
        // A new HandlerLocationListener wraps m for each fix, and idling then runs what it posted.
        new HandlerLocationListener(m).onReceiveLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swingsGiveStepsWithLengthAndAzimuth() throws Exception {
        // Synchronized because steps may be added off the test thread while the loop reads the
        // size.
        List<double[]> steps = Collections.synchronizedList(new ArrayList<>());
        HeadingSensor hs = new HeadingSensor(ctx, (len, az) -> steps.add(new double[] {len, az}));
        hs.listening = true;
        hs.start();
        try {
            rest(123);
            // A 600 ms stride alternating 12 and 8, for at most ten strides. Swing 4 gives 0.42 *
            // 4^0.25 ≈ 0.59, inside the asserted 0.5 to 0.85.
            for (int i = 0; i < 10 && steps.size() < 2; i++) {
                send(accel, 0, 0, 12);
                Thread.sleep(300);
                send(accel, 0, 0, 8);
                Thread.sleep(300);
            }
        } finally {
            hs.stop();
        }
        assertTrue(steps.size() >= 2);
        for (double[] s : steps) {
            assertTrue(s[0] >= 0.5 && s[0] <= 0.85);
            assertEquals(123, s[1], 1e-6);
        }
    }

    @Test
    public void stepLengthIsClampedAndACloseDropIsNoStep() throws Exception {
        List<Double> lens = new ArrayList<>();
        HeadingSensor hs = new HeadingSensor(ctx, (len, az) -> lens.add(len));
        hs.listening = true;
        hs.start();
        hs.updateTimer.cancel();
        // -1 before any sample has been taken.
        assertEquals(-1, hs.getTurnCount());
        rest(0);
        step(hs, 20);   // 0.42 * 20^0.25 = 0.89
        step(hs, 2);    // 0.42 * 2^0.25 = 0.4995
        // A swing of 20 right after the last step, well inside 440 ms, gives no step.
        send(accel, 0, 0, 28);
        hs.onSample();
        send(accel, 0, 0, 8);
        hs.onSample();
        // 0.89 is clamped down to 0.85, and 0.4995 up to 0.5.
        assertEquals(Arrays.asList(0.85, 0.5), lens);
        assertEquals(2, hs.getTurnCount());
        hs.stop();
    }

    @Test
    public void stepsFromBaseFixDispatchDrEveryThirdTurnUpTo59() throws Exception {
        StepLocationManager m = startManager();
        // An ml fix is dispatched and becomes the base for dead reckoning.
        receive(m, "ml", "b1");
        dispatched.clear();
        rest(90);
        double[] before = null;
        // before holds the position just ahead of each step, so after the loop it spans only the
        // third stride.
        for (int i = 0; i < 3; i++) {
            before = new double[] {m.lastLatitude, m.lastLongitude};
            step(m.headingSensor, 4);
        }
        // Turns 1 and 2 move the position without dispatching; turn 3 dispatches.
        assertEquals(1, dispatched.size());
        BDLocation dr = dispatched.get(0);
        assertEquals("dr", dr.getNetworkLocationType());
        float[] d = new float[2];
        Location.distanceBetween(before[0], before[1], dr.getLatitude(), dr.getLongitude(), d);
        assertEquals(0.42 * Math.sqrt(2), d[0], 0.005);   // 0.42 * 4^0.25
        // A bearing of 90 degrees, the azimuth given to rest(90).
        assertEquals(90, d[1], 0.5);
        m.drCount = 57;   // turn 6 is the 60th
        for (int i = 0; i < 3; i++) step(m.headingSensor, 4);
        // Turn 6 would dispatch as a third turn but is past the cap of 59, so nothing is added.
        assertEquals(1, dispatched.size());
        m.stop();
    }

    @Test
    public void receivedMlLocationIsDispatchedAndBecomesBase() {
        StepLocationManager m = new StepLocationManager(ctx);
        receive(m, "wf", "b1");
        // A wf fix is dispatched but does not become the base.
        assertEquals(0, m.lastLatitude, 0);
        receive(m, "ml", "b1");
        // Both fixes were dispatched, and only the ml one set the base and building.
        assertEquals(2, dispatched.size());
        assertEquals(39.9, m.lastLatitude, 0);
        assertEquals(116.4, m.lastLongitude, 0);
        assertEquals("b1", m.buildingId);
    }

    @Test
    public void drNeedsABaseIsDr2OutsideBuildingsAndStopsWhileSuspended() {
        StepLocationManager m = startManager();
        rest(0);   // no turn yet: getTurnCount() is 0
        HeadingLocationCallback cb = new HeadingLocationCallback(m);
        // There is no base fix yet, so the step is dropped and drCount stays 0.
        cb.onHeadingChanged(0.6, 0);
        assertEquals(0, m.drCount);
        receive(m, "ml", null);
        dispatched.clear();
        cb.onHeadingChanged(0.6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A base without a building id makes the dead-reckoned fix dr2.
        assertEquals("dr2", dispatched.get(0).getNetworkLocationType());
        StatusMonitor.getInstance().setSuspended(true);
        receive(m, "ml", "b1");   // not dispatched, still the base
        cb.onHeadingChanged(0.6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // While suspended, neither the ml fix nor the step is dispatched. Yet the base and
        // building still update, and 0.6 m at azimuth 0 moves the latitude north of 39.9.
        assertEquals(1, dispatched.size());
        assertEquals("b1", m.buildingId);
        assertTrue(m.lastLatitude > 39.9);
        m.stop();
    }
}
