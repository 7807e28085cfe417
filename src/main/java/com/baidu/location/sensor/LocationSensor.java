package com.baidu.location.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.handler.HandlerProvider;

/**
 *
 * A class for sensor activity handling in location, mainly rotation vector
 * (heading) and barometer (altitude) sensors
 *
 *
 */
public class LocationSensor implements SensorEventListener {

    static LocationSensor instance;

    private float[] rotationVector;

    private float[] pressureValues;

    private float heading;

    private double altitude = Double.MIN_VALUE;

    private boolean orientationEnabled = false;

    private boolean pressureEnabled = false;

    private boolean hasPressureSensor;

    private float lastPressure = 0f;

    private long lastPressureTime = 0;

    private boolean started = false;

    private long lastRestartCheck = 0;

    SensorManager sensorManager;

    private LocationSensor() {
        hasPressureSensor = false;
        try {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) com.baidu.location.ContextProvider
                        .getContext().getSystemService(
                                Context.SENSOR_SERVICE);
            }
            // The presence check is done once here, and any failure to reach the sensor service
            // leaves hasPressureSensor false, so getRecentPressure then always returns 0.
            Sensor pSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (pSensor != null) {
                hasPressureSensor = true;
            }
        } catch (Exception e) {
            hasPressureSensor = false;
        }
    }

    public static synchronized LocationSensor getInstance() {
        if (instance == null) {
            instance = new LocationSensor();
        }
        return instance;
    }

    private void registerPressureListener() {

        if (sensorManager != null) {

            Sensor pSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

            if (pSensor != null) {
                // Registers the shared instance rather than this, so readings go to the singleton;
                // pressureEnabled is not set, and stop() unregisters it whether or not started.
                sensorManager.registerListener(instance, pSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

            // A DelayedSensorTask is posted 2 s later whenever a sensor manager exists, even when
            // no pressure sensor was found.
            HandlerProvider.getHandler().postDelayed(
                    new DelayedSensorTask(this), 2000);
        }
    }

    public void setOrientationEnabled(boolean enabled) {
        this.orientationEnabled = enabled;
    }

    public boolean isOrientationEnabled() {
        return orientationEnabled;
    }

    public double getAltitude() {
        return altitude;
    }

    public synchronized void start() {
        if (started) {
            return;
        }

        // With both features off nothing is registered and started stays false, so a later call
        // after enabling one of them can still register.
        if (!orientationEnabled && !pressureEnabled) {
            return;
        }

        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) com.baidu.location.ContextProvider
                    .getContext().getSystemService(
                            Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            Sensor orientationSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            // The orientation flag is read only at start time; changing it later has no effect
            // until stop() and start() run again.
            if (orientationSensor != null && orientationEnabled) {
                sensorManager.registerListener(this, orientationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

            Sensor pSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

            if (pSensor != null && pressureEnabled) {
                sensorManager.registerListener(this, pSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        started = true;
    }

    public void start(boolean restart) {
    }

    public float getHeading() {
        return heading;
    }

    /**
     * Get most recent barometer pressure, but only return one that is less than
     * 5 seconds old
     *
     * @return Most recent pressure or 0.0 if it is too old or not available
     */
    public float getRecentPressure() {

        if (hasPressureSensor && lastPressureTime > 0) {
            // Math.abs also rejects a timestamp from the future after the wall clock moves
            // backwards; e.g. a reading taken 4999 ms ago is returned, one taken 5000 ms ago is
            // not.
            if (Math.abs(System.currentTimeMillis() - lastPressureTime) < 5000) {
                if (lastPressure > 0) {
                    return lastPressure;
                }
            }
        }

        return 0f;
    }

    public boolean isPressureEnabled() {
        return pressureEnabled;
    }

    public void checkRestart() {

        if (!pressureEnabled && hasPressureSensor) {
            // Throttles re-registration to at most once per 60 s; lastRestartCheck starts at 0, so
            // the first call always goes through.
            if (System.currentTimeMillis() - lastRestartCheck > 60000) {
                lastRestartCheck = System.currentTimeMillis();
                registerPressureListener();
            }
        }
    }

    public synchronized void stop() {

        if (!started) {
            // checkRestart may have registered the barometer without start.
            if (sensorManager != null) sensorManager.unregisterListener(this);
            return;
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing the manager forces start() to fetch it again from the context.
            sensorManager = null;
        }

        started = false;

        // Only the value is reset; lastPressureTime is kept, and the zero value makes
        // getRecentPressure return 0 anyway.
        lastPressure = 0f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Updates the heading from the rotation vector and the altitude from the
     * barometer.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {

        int sensorType = event.sensor.getType();

        switch (sensorType) {
        case Sensor.TYPE_ROTATION_VECTOR:
            rotationVector = event.values.clone();
            if (rotationVector != null) {
                float[] rMatrix = new float[9];
                try {
                    SensorManager
                            .getRotationMatrixFromVector(rMatrix, rotationVector);
                    float[] result = new float[3];
                    SensorManager.getOrientation(rMatrix, result);
                    heading = (float) Math.toDegrees(result[0]);
                    // getOrientation gives azimuth in radians in [-pi, pi]; e.g. -90.4 degrees
                    // becomes 269.6, then is floored to 269, so heading stays in [0, 360].
                    heading = (float) Math
                            .floor(heading >= 0 ? heading : heading + 360);

                } catch (Exception e) {
                    heading = 0f;
                }
            }
            break;
        case Sensor.TYPE_PRESSURE:
            try {
                pressureValues = event.values.clone();
                lastPressure = pressureValues[0];
                lastPressureTime = System.currentTimeMillis();
                // Measured from the standard sea-level pressure, getAltitude gives a height relative
                // to standard atmosphere, not true elevation.
                altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressureValues[0]);
            } catch (Exception e) {
            }
            break;
        }
    }
}
