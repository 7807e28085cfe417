// Stand-in for the map SDK's overlay layer types.
package com.baidu.platform.comapi.map;

enum LayerType {
    ground, popup, arc
}
