package com.garnolix.networkanalyzer;

/**
 * Retries the API key request after a delay.
 */
class MainActivityRetryTask implements Runnable {
	final ApiKeyCallback2 callback;
	
	MainActivityRetryTask(ApiKeyCallback2 callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Skipped when the activity is no longer active, which ends the retry loop.
		if (callback.activity.isActive) {
			callback.activity.tracker.requestApiKey(callback.activity.apiKeyCallback);
		}
	}
}
