// Stand-in for the location SDK's indoor location check (the real SDK is not available here).
package com.baidu.location.heading.indoor;

import com.baidu.location.BDLocation;

public class IndoorChecker {

    private static final IndoorChecker instance = new IndoorChecker();

    public static IndoorChecker getInstance() {
        return instance;
    }

    // Valid indoors: the location names a building and its coordinates are in range.
    public boolean isValidLocation(BDLocation location) {
        return location.getBuildingId() != null
                && Math.abs(location.getLatitude()) <= 90
                && Math.abs(location.getLongitude()) <= 180;
    }
}
