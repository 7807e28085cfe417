// Stand-in for the map SDK's gesture state (the tracked two-finger touch points).
package com.baidu.platform.comapi.map;

class GestureState {

    static class TouchPoint {
        boolean isReset;
        float prevX0, prevY0, prevX1, prevY1, curX, curY;
        double scale;
    }
}
