/*
 * Implements MapStatusListener and holds the owning MapController, but declares no methods of its
 * own.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.map.MapStatusListener;

class MapStatusListenerWrapper implements MapStatusListener
{
    final MapController owner;

    MapStatusListenerWrapper( MapController owner )
    {
        this.owner = owner;
    }
}
