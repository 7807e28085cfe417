// Stand-in for the map SDK's touch layer.
package com.baidu.platform.comapi.map;

class TouchLayer extends Overlay {
    TouchLayer() {
        super("touch");
    }
}
