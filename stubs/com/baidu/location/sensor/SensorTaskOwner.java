// Stand-in for the location SDK's owner of sensor retry tasks (the real SDK is not available here).
package com.baidu.location.sensor;

class SensorTaskOwner {
}
