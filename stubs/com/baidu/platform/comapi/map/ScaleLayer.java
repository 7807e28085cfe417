// Stand-in for the map SDK's scale layer.
package com.baidu.platform.comapi.map;

class ScaleLayer extends Overlay {
    ScaleLayer() {
        super("scale");
    }
}
