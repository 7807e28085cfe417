/*
 * Holds heat map defaults: opacity 0.6, radius 12 and a three-colour gradient whose stops rise
 * from 0.08 to 1.0. Each instance also has a tile key set and a cache, which clear() empties while
 * holding the instance lock.
 */
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.HashSet;

public class HeatMap
{
    private static final String TAG = "HeatMap";
	
	  /**默认透明度*/
    public static final double DEFAULT_OPACITY = 0.6d;
    
    /**默认半径*/
    public static final int DEFAULT_RADIUS = 12;
    
    /**
     * Per-instance cache keyed by string. clear() empties it together with tileKeys.
     */
    private HashMap<String, Object> cache = new HashMap<String, Object>();
    
    /**
     * String keys that clear() empties before it empties the cache.
     */
    private HashSet<String> tileKeys = new HashSet<String>();
    
    /**
     * Static table shared by every instance, keyed by integer zoom from 3 to 20.
     * SparseIntArray.get returns 0 for any zoom outside that range.
     */
    private static final SparseIntArray zoomScaleMap = new SparseIntArray();

    static {
        // Each step up in zoom halves the value: 8388608 at zoom 3 equals 2^23, and 64 at zoom 20
        // equals 2^6.
        zoomScaleMap.put(3, 8388608);
        zoomScaleMap.put(4, 4194304);
        zoomScaleMap.put(5, 2097152);
        zoomScaleMap.put(6, 1048576);
        zoomScaleMap.put(7, 524288);
        zoomScaleMap.put(8, 262144);
        zoomScaleMap.put(9, 131072);
        zoomScaleMap.put(10, 65536);
        zoomScaleMap.put(11, 32768);
        zoomScaleMap.put(12, 16384);
        zoomScaleMap.put(13, 8192);
        zoomScaleMap.put(14, 4096);
        zoomScaleMap.put(15, 2048);
        zoomScaleMap.put(16, 1024);
        zoomScaleMap.put(17, 512);
        zoomScaleMap.put(18, 256);
        zoomScaleMap.put(19, 128);
        zoomScaleMap.put(20, 64);
    }
	
    /** 默认渐变颜色值*/
    private static final int[] gradientColors = {
            Color.rgb(0, 0, 200),
            Color.rgb(0, 225, 0),
            Color.rgb(255, 0, 0)
    };
    
    /** 默认渐变比例值*/
    private static final float[] gradientStops = {
      0.08f, 0.4f, 1.0f
    };
    
    /**  默认渐变色*/
    public static final HeatMapGradient gradient = new HeatMapGradient(
            gradientColors, gradientStops
    );

    /**
     * 当前并未使用
     */
    private static int sequence = 0;

    /**
     * 清空键集合与缓存
     */
	synchronized void clear() {
        // Keys are cleared before the cache.
        this.tileKeys.clear();
        this.cache.clear();
    }
}
