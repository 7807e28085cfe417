// Stand-in for the map SDK's MapStatusListener (no method is needed by its users).
package com.baidu.platform.comapi.map;

public interface MapStatusListener {
}
