/*
 * Takes the last known location, copies its readings into the owning collector's results map and
 * passes that map to the collector's callback. A null location leaves the map empty and sends no
 * callback.
 */
package com.garnolix.androidsdk.helpers;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;

class LocationSuccessListener implements OnSuccessListener<Location> {

    final LocationCollector owner;

    LocationSuccessListener(LocationCollector owner) {
        this.owner = owner;
    }

    private void notifyResult() {
        RouteLogger.debug(
                "LocationDetails",
                "done() called after: " + (SystemClock.uptimeMillis() - owner.startTime) + " milliseconds",
                "Result count: " + owner.results.toString()
        );
        owner.callback.onResponse(owner.results);
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {

            owner.results.put("altitude", location.getAltitude());
            owner.results.put("latitude", location.getLatitude());
            owner.results.put("longitude", location.getLongitude());
            // No floor reading is taken, so floor is always 0.
            owner.results.put("floor", 0D);
            owner.results.put("course", (double) location.getBearing());
            owner.results.put("horizontalAccuracy", (double) location.getAccuracy());

            owner.results.put("speed", (double) location.getSpeed());

            notifyResult();
        }
    }
}
