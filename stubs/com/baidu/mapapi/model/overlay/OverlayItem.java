// Stand-in for the map SDK's model OverlayItem (only passed to map view callbacks).
package com.baidu.mapapi.model.overlay;

public class OverlayItem {
}
