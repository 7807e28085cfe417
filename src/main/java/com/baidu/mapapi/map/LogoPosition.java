package com.baidu.mapapi.map;

/**
 * <strong>地图标识Logo位置</strong>
 */
public enum LogoPosition
{
	/**
	 * 左下角
	 */
    logoPostionleftBottom,
    
    /**
     * 左上角
     */
    logoPostionleftTop,
    
    /**
     * 中下角
     */
    logoPostionCenterBottom,
    
    /**
     * 中上角
     */
    logoPostionCenterTop,
    
    /**
     * 右下角
     */
    logoPostionRightBottom,
    
    /**
     * 右上角
     */
    logoPostionRightTop
}
