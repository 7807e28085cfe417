// Stand-in for the map SDK's rotate layer.
package com.baidu.platform.comapi.map;

class RotateLayer extends Overlay {
    RotateLayer() {
        super("rotate");
    }
}
