// Stand-in for the location SDK's service status monitor (the real SDK is not available here).
package com.baidu.location.status;

public class StatusMonitor {

    private static final StatusMonitor instance = new StatusMonitor();

    private volatile boolean suspended;

    public static StatusMonitor getInstance() {
        return instance;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
