// Stand-in for the map SDK's MapController (only held by MapStatusListenerWrapper).
package com.baidu.mapapi.map;

public class MapController {
}
