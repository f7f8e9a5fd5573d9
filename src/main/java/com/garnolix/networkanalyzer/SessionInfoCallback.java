package com.garnolix.networkanalyzer;

import org.json.JSONObject;

/**
 * Keeps the backend's session info for the accepted key (null when it could not be had).
 */
class SessionInfoCallback extends ResultCallback<JSONObject> {
	final MainActivity activity;

	SessionInfoCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject result) {
		// Replaces any earlier info, with null too.
		activity.sessionInfo = result;
	}
}
