/*
 * Reaches the speed-test slide through the ApiKeyCallback's activity, which must already hold that
 * slide; the server list is handed on unchanged.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.androidsdk.helpers.SpeedTester;

import java.util.List;

/**
 * Hands the backend's speed-test servers to the speed-test slide.
 */
class SpeedtestInfoCallback extends ResultCallback<List<SpeedTester.Server>> {
	final ApiKeyCallback callback;

	SpeedtestInfoCallback(ApiKeyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(List<SpeedTester.Server> result) {
		callback.activity.speedtestSlide.setServers(result);
	}
}
