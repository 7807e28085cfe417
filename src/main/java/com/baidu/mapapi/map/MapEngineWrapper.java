/*
 * Holds a single MapEngine that is set by a package-level constructor and kept in a private field.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.map.MapEngine;

public final class MapEngineWrapper
{
    private MapEngine engine;

    MapEngineWrapper( MapEngine engine ) {
        this.engine = engine;
    }

}
