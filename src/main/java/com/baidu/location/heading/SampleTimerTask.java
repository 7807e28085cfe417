/*
 * Timer task that HeadingSensor schedules; each run performs one onSample pass.
 */
package com.baidu.location.heading;

import java.util.TimerTask;

class SampleTimerTask extends TimerTask {

    final HeadingSensor outer;

    SampleTimerTask(HeadingSensor sensor) {
        outer = sensor;
    }

    @Override
    public void run() {
        outer.onSample();
    }
}
