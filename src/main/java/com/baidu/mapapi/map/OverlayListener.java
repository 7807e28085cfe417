/*
 * Keeps an owner in step when one of its overlay items reports an update. For an item the owner
 * holds, a points overlay with at least one point moves to the end of the owner's points list and
 * marks the engine dirty. Any held item is then written into a Bundle and sent to the engine.
 * Last, the item is taken out of the updated list, and a points overlay is added back at its end
 * whether or not the owner holds it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

class OverlayListener implements OverlayItem.UpdateListener {

    final OverlayOwner owner;

    OverlayListener(OverlayOwner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onUpdate(OverlayItem item) {

        if (item != null && this.owner.overlays.contains(item)) {
            if (item instanceof PointsOverlay) {
                PointsOverlay pointsOverlay = (PointsOverlay) item;
                if (pointsOverlay.points == null
                        || pointsOverlay.points.size() == 0) {
                } else {
                    // Removing before adding keeps a single entry and moves it to the end of the
                    // list.
                    if (this.owner.pointsOverlays
                            .contains(pointsOverlay)) {
                        this.owner.pointsOverlays.remove(pointsOverlay);
                    }
                    this.owner.pointsOverlays.add(pointsOverlay);
                    if (this.owner.mapEngine != null) {
                        this.owner.mapEngine
                                .setDirty(true);
                    }
                }
            }

            Bundle data = new Bundle();
            // With no engine, the update is not pushed anywhere.
            if (this.owner.mapEngine != null) {
                this.owner.mapEngine.updateOverlay(item
                        .toBundle(data));
            }

        }
        // This runs for every item, including null and items the owner does not hold.
        if (this.owner.updatedOverlays.contains(item)) {
            this.owner.updatedOverlays.remove(item);
        }
        if (item instanceof PointsOverlay) {
            this.owner.updatedOverlays
                    .add((PointsOverlay) item);
        }

    }
}
