/*
 * Checks that LocationCollector hands the GPS provider's last known location to its callback only
 * once fine-location permission has been granted. Every callback response goes into one results
 * list that the test shares. collect starts a collector and then drains the main looper, so any
 * posted callback has run before the assertions.
 */
package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {
    /**
     * Both collect calls in the test share this list, so the later size of 1 also proves that the
     * first run added nothing.
     */
    final List<Map<String, Double>> results = new ArrayList<>();

    void collect(Application app) {
        new LocationCollector(app, new GarnoLixCallback<Map<String, Double>>() {
            @Override
            public void onResponse(Map<String, Double> response) {
                results.add(response);
            }
        }).start();
        // Idling runs whatever the collector posted to the main looper; without it, a callback
        // could arrive after the assertion has already passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheLastKnownLocationOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.21);
        location.setLongitude(16.37);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        collect(app);
        // Robolectric grants no permissions by default, so the collector must stay silent here
        // even though a location is set.
        assertEquals(0, results.size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        collect(app);
        assertEquals(1, results.size());
        // A delta of 0 requires the coordinates to come back exactly as they were set.
        assertEquals(48.21, results.get(0).get("latitude"), 0);
        assertEquals(16.37, results.get(0).get("longitude"), 0);
    }
}
