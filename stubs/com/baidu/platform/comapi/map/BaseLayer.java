// Stand-in for the map SDK's base layer.
package com.baidu.platform.comapi.map;

class BaseLayer extends Overlay {
    BaseLayer() {
        super("base");
    }
}
