package com.garnolix.networkanalyzer;

/**
 * Asks the repository for the health check's state again.
 */
class RetryRunnable implements Runnable {
	final HealthCheckCallback callback;

	RetryRunnable(HealthCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Passes the same callback, so its handling runs again on the new answer.
		callback.activity.healthCheckRepository.requestState(callback);
	}
}
