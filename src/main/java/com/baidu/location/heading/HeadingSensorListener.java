/*
 * Passes sensor readings to a HeadingSensor: the latest accelerometer triple is copied under the
 * sensor's lock and its two counters are bumped, while orientation angles are copied without
 * locking. Other sensor types are ignored.
 */
package com.baidu.location.heading;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class HeadingSensorListener implements SensorEventListener {

    final HeadingSensor outer;

    HeadingSensorListener(HeadingSensor sensor) {
        outer = sensor;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            // 只存最新一组加速度, 计时器每 30 ms 取一次
            synchronized (outer) {
                System.arraycopy(event.values, 0, outer.accelValues, 0, 3);
                // Both counters rise by one per accelerometer event, inside the same lock as the
                // copy.
                outer.sampleCount++;
                outer.eventCounter++;
            }
            break;
        case Sensor.TYPE_ORIENTATION:
            // [0] 方位角, [1] 俯仰角, [2] 横滚角
            for (int i = 0; i < 3; i++) {
                outer.orientationValues[i] = event.values[i];
            }
            break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
