/*
 * Does nothing once the activity is inactive; otherwise it reissues the request with the
 * activity's own lookup callback.
 */
package com.garnolix.networkanalyzer;

/**
 * Retries the user name request after a delay.
 */
class UsernameLookupRetryTask implements Runnable {
	final UsernameLookupCallback callback;
	
	UsernameLookupRetryTask(UsernameLookupCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		if (callback.activity.isActive) {
			callback.activity.tracker.requestUsername(callback.activity.usernameLookupCallback);
		}
	}
}
