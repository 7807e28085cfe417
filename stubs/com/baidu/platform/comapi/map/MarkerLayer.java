// Stand-in for the map SDK's marker layer.
package com.baidu.platform.comapi.map;

class MarkerLayer extends Overlay {
    MarkerLayer() {
        super("marker");
    }
}
