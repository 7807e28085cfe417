// Stand-in for the map SDK's MapOptions (start status and gesture switches, all on by default).
package com.baidu.platform.comapi.map;

public class MapOptions {
    public MapStatus mapStatus = new MapStatus();
    public boolean scrollEnabled = true;
    public boolean slideEnabled = true;
    public boolean panEnabled = true;
    public boolean gestureEnabled = true;
    public boolean tipEnabled = true;
    public int gestureAction;
}
