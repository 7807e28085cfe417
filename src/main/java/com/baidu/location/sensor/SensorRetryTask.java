/*
 * Runnable that, when run, has the shared task controller run its task, but only while the state
 * check reports active.
 */
package com.baidu.location.sensor;

class SensorRetryTask implements Runnable {

    final SensorTaskOwner sensor;

    SensorRetryTask(final SensorTaskOwner s) {
        this.sensor = s;
    }

    @Override
    public void run() {
        if (com.baidu.location.state.StateCheck
                .isActive()) {
            com.baidu.location.control.TaskController
                    .getInstance().runTask();
        }

    }

}
