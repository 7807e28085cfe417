// Stand-in for the map SDK's tip layer.
package com.baidu.platform.comapi.map;

class TipLayer extends Overlay {
    TipLayer() {
        super("tip");
    }
}
