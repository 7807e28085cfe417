// Stand-in for the map SDK's HeatMapGradient (colors and their stops).
package com.baidu.mapapi.map;

public class HeatMapGradient {
    final int[] colors;
    final float[] startPoints;

    HeatMapGradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
