// Stand-in for the location SDK's service state check (the real SDK is not available here).
package com.baidu.location.state;

public class StateCheck {

    private static volatile boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
