// Stand-in for the map SDK's state layer.
package com.baidu.platform.comapi.map;

class StateLayer extends Overlay {
    StateLayer() {
        super("state");
    }
}
