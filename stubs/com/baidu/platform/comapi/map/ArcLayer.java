// Stand-in for the map SDK's arc layer.
package com.baidu.platform.comapi.map;

class ArcLayer extends Overlay {
    ArcLayer() {
        super("arc");
    }
}
