// Stand-in for the map SDK's MapLoadListener (only held by MapGestureController).
package com.baidu.platform.comapi.map;

public interface MapLoadListener {
}
