/*
 * Handles the answer to the location prompt. Yes opens the system location settings and resumes
 * the intro slide; no records the refusal, skips the intro and starts the analysis.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.provider.Settings;

class LocationPermissionCallback extends ResultCallback<Boolean> {
	final MainActivity activity;
	
	LocationPermissionCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Boolean granted) {
		if (granted) {
			activity.locationPermissionPromptPending = false;
			activity.tracker.track("open-location-settings");

			activity.openedLocationSettings = true;
			activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			activity.analysisIntroSlide.resume();
		} else {
			activity.locationPermissionDeclined = true;
			activity.analysisIntroSlide.skip();
			activity.startAnalysis();
		}
	}
}
