// Stand-in for the map SDK's ground layer.
package com.baidu.platform.comapi.map;

class GroundLayer extends Overlay {
    GroundLayer() {
        super("ground");
    }
}
