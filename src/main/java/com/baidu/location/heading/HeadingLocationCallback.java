/*
 * Turns each step reported by HeadingSensor into a dead-reckoned position on the shared
 * StepLocationManager. It sets the manager's step flags, advances its stored latitude and
 * longitude by the step, and builds a BDLocation carrying the manager's building, floor and source
 * data. When dead-reckoning output is enabled and monitoring is not suspended, it dispatches a
 * copy tagged "dr" or "dr2". This happens only for the first 59 such updates, and only when the
 * turn count is a multiple of 3.
 */
package com.baidu.location.heading;

import com.baidu.location.BDLocation;
import com.baidu.location.heading.indoor.IndoorChecker;
import com.baidu.location.status.StatusMonitor;

import java.util.Date;

class HeadingLocationCallback implements HeadingSensor.HeadingCallback {

    final StepLocationManager outer;

    HeadingLocationCallback(StepLocationManager outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onHeadingChanged(double stepLength, double headingDegrees) {
        outer.stepDetected = true;
        outer.drUpdated = true;
        outer.drWeight = 0.5;

        // A previous fix is required; when both stored coordinates are at or below 0.1 the step is
        // ignored and no position is built.
        if (outer.lastLongitude > 0.1 || outer.lastLatitude > 0.1) {
            // The returned array holds latitude at index 0 and longitude at index 1, as the
            // setters below use it.
            double[] newPos = outer.computeNextPosition(
                    outer.lastLatitude,
                    outer.lastLongitude,
                    stepLength,
                    headingDegrees
            );

            try {
                BDLocation location = new BDLocation();
                location.setLocType(161);
                location.setLatitude(newPos[0]);
                location.setLongitude(newPos[1]);
                location.setRadius(15.0f);
                Date now = new Date();
                location.setTime(outer.timeFormat.format(now));

                // The new position is stored before any dispatch decision, so the next step starts
                // from it even when nothing is sent.
                outer.lastLatitude = newPos[0];
                outer.lastLongitude = newPos[1];

                if (outer.buildingId != null) {
                    location.setBuildingId(outer.buildingId);
                }
                if (outer.floor != null) {
                    location.setFloor(outer.floor);
                }
                if (outer.buildingName != null) {
                    location.setBuildingName(outer.buildingName);
                }
                location.setIndoorLocationSource(outer.indoorLocationSource);

                // Falls back to "wf" when the manager holds no network type.
                String netType = "wf";
                if (outer.networkLocationType != null) {
                    netType = outer.networkLocationType;
                }
                location.setNetworkLocationType(netType);
                if (outer.drOutputEnabled &&
                    !StatusMonitor.getInstance().isSuspended()) {
                    location.setIndoorLocMode(true);
                    // The counter is incremented before the check, so drCount values 1 to 59
                    // dispatch and the 60th and later never do.
                    outer.drCount++;
                    if (outer.drCount < 60) {
                        // onSample increments turnCount just before invoking this callback, so
                        // turn counts 3, 6, 9 dispatch; a warm-up value of -1 gives -1 % 3 = -1
                        // and is skipped.
                        if (outer.headingSensor.getTurnCount() % 3 == 0) {
                            // The type is set on the original before copying, so the copy starts
                            // as "dr" and is downgraded to "dr2" only when IndoorChecker rejects
                            // it.
                            location.setNetworkLocationType("dr");
                            BDLocation drLocation = new BDLocation(location);
                            if (!IndoorChecker.getInstance().isValidLocation(drLocation)) {
                                drLocation.setNetworkLocationType("dr2");
                            }
                            outer.dispatchLocation(drLocation, 21);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
