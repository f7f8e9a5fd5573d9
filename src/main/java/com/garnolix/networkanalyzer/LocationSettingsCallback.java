/*
 * Clears the pending prompt flag, tracks the event and records that the system location settings
 * were opened, then opens them and resumes the analysis intro slide.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.provider.Settings;

class LocationSettingsCallback extends ResultCallback<Void> {
	final MainActivity activity;
	
	LocationSettingsCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Void result) {
		activity.locationSettingsPromptPending = false;
		
		activity.tracker.track("open-location-settings");

		activity.openedLocationSettings = true;
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		activity.analysisIntroSlide.resume();
	}
}
