// Stand-in for the map SDK's map modes.
package com.baidu.platform.comapi.map;

enum MapMode {
    DEFAULT
}
