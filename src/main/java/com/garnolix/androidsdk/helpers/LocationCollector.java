/*
 * Asks the fused location provider for the device's last known location and hands the readings to
 * a callback. start stamps the start time and, when the location permission is held, registers a
 * LocationSuccessListener that fills results and calls back. Without the permission nothing is
 * requested and the callback never runs.
 */
package com.garnolix.androidsdk.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashMap;
import java.util.Map;

public class LocationCollector {

    /**
     * Uptime in milliseconds, set by start and read by the listener to log how long the lookup
     * took.
     */
    long startTime;
    protected Context context;

    private FusedLocationProviderClient locationClient;

    final Map<String, Double> results = new HashMap<>();
    final GarnoLixCallback<Map<String, Double>> callback;

    public LocationCollector(Context context, GarnoLixCallback<Map<String, Double>> callback) {
        this.callback = callback;

        this.context = context;
        locationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasLocationPermission() {
        // Before Android 6.0 permissions are granted at install time, so only newer versions need
        // the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocation() {
        if (hasLocationPermission()) {
            locationClient.getLastLocation().addOnSuccessListener(new LocationSuccessListener(this));
        }
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        requestLocation();
    }

}
