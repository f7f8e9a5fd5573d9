package com.garnolix.networkanalyzer.data;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.networkanalyzer.AppSettings;

/**
 * Asks the SDK for the health check's state with the stored key.
 */
public class HealthCheckRepository {
	final GarnoLix garnoLix;
	final AppSettings settings;

	public HealthCheckRepository(GarnoLix garnoLix, AppSettings settings) {
		this.garnoLix = garnoLix;
		this.settings = settings;
	}

	public void requestState(GarnoLixCallback<Integer> callback) {
		// The key is read from settings on every request, so a newly stored key is used at once.
		garnoLix.requestHealthCheckState(settings.getApiKey(), callback);
	}
}
