/*
 * Checks that GpsLocationListener forwards location fixes and provider status to a
 * LocationCallback, and turns provider status and enable or disable changes into the number scale
 * seen through UpdateGPSProviderStatus. One test feeds it through a Robolectric LocationManager,
 * the other calls its methods directly.
 */
package com.brivolix.app.util.device.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationListenerTest {

    private final List<Location> locations = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    private final List<Integer> gps = new ArrayList<>();
    /**
     * The callback only records what it receives, in arrival order.
     */
    private final GpsLocationListener listener = new GpsLocationListener(new LocationCallback() {
        public void UpdateLocation(Location location) { locations.add(location); }
        public void UpdateStatus(String provider, int status, Bundle extras) { statuses.add(provider + " " + status); }
        public void UpdateGPSProviderStatus(int gpsStatus) { gps.add(gpsStatus); }
    });

    @Test
    public void locationManagerUpdatesReachCallback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Updates are delivered on the main looper, so nothing arrives until it is idled.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.5);
        shadowOf(manager).simulateLocation(fix);
        // Disabling and then enabling the provider must give 1 and then 0.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(fix), locations);
        assertEquals(List.of(1, 0), gps);
    }

    @Test
    public void providerStatusMapsToScale() {
        // A null location is not forwarded.
        listener.onLocationChanged((Location) null);
        for (int status : new int[]{LocationProvider.OUT_OF_SERVICE, LocationProvider.TEMPORARILY_UNAVAILABLE, LocationProvider.AVAILABLE, 9}) {
            // OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and AVAILABLE are 0, 1 and 2. They map to 2,
            // 3 and 4, while 9 maps to nothing, though every status is still forwarded as it came.
            listener.onStatusChanged("gps", status, null);
        }
        assertTrue(locations.isEmpty());
        assertEquals(List.of("gps 0", "gps 1", "gps 2", "gps 9"), statuses);
        assertEquals(List.of(2, 3, 4), gps);
    }
}
