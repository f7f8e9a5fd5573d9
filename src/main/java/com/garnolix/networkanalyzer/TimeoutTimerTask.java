/*
 * Runs on the Timer's thread and, while the activity is not completed, posts a response of 0
 * through the SDK's handler.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.TimerTask;

/**
 * Takes saving that outlasts its time as done.
 */
class TimeoutTimerTask extends TimerTask {
	final HealthCheckCallback callback;

	TimeoutTimerTask(HealthCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (!callback.activity.completed) callback.postResponse(GarnoLixCallback.getHandler(), 0);
	}
}
