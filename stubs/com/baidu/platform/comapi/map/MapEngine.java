// Stand-in for the map SDK's MapEngine (only held by MapEngineWrapper).
package com.baidu.platform.comapi.map;

public class MapEngine {
}
