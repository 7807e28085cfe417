package com.baidu.location.sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

class DelayedSensorTask implements Runnable {

    final LocationSensor sensor;

    DelayedSensorTask(LocationSensor s) {
        this.sensor = s;
    }

    @Override
    public void run() {
        // Runs 2 s after the barometer was registered; without a reading by then it is given up
        // until the next checkRestart.
        SensorManager sm = sensor.sensorManager;
        // A pressure of 0f counts as no reading. A null sensorManager leaves everything as is.
        // Only the pressure listener is removed, and other sensors stay registered.
        if (sm != null && sensor.getRecentPressure() == 0f) {
            Sensor pSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (pSensor != null) {
                sm.unregisterListener(sensor, pSensor);
            }
        }
    }
}
