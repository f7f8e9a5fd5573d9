/*
 * Handles the config request made by the splash screen. A non-null response is saved, every
 * pending callback on the splash handler is cleared and the app proceeds; a null response reports
 * failure.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONObject;

class ConfigResponseCallback extends GarnoLixCallback<JSONObject> {
	final SplashActivity activity;
	
	ConfigResponseCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		if (response != null) {
			activity.settings.saveClientConfig(response);
			activity.handler.removeCallbacksAndMessages(null);
			activity.proceed();
		} else {
			activity.onConfigFailed();
		}
	}
}
