// Stand-in for the map SDK's popup layer (holds the data it is given).
package com.baidu.platform.comapi.map;

class PopupLayer extends Overlay {
    String data;

    PopupLayer() {
        super("popup");
    }

    void setData(String data) {
        this.data = data;
    }
}
