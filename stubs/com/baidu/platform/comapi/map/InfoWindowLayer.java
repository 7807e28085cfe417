// Stand-in for the map SDK's info window layer.
package com.baidu.platform.comapi.map;

class InfoWindowLayer extends Overlay {
    InfoWindowLayer() {
        super("info window");
    }
}
