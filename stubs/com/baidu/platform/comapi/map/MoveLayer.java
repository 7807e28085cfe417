// Stand-in for the map SDK's move layer.
package com.baidu.platform.comapi.map;

class MoveLayer extends Overlay {
    MoveLayer() {
        super("move");
    }
}
