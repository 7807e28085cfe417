// Stand-in for the map SDK's overlay layer (its type, parameters and native id).
package com.baidu.platform.comapi.map;

class Overlay {
    String overlayType;
    int overlayParam1;
    int overlayParam2;
    long nativeId;

    Overlay(String overlayType) {
        this.overlayType = overlayType;
    }
}
