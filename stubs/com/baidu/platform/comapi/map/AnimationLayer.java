// Stand-in for the map SDK's animation layer.
package com.baidu.platform.comapi.map;

class AnimationLayer extends Overlay {
    AnimationLayer() {
        super("animation");
    }
}
