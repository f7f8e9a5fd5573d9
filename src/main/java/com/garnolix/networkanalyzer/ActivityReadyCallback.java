/*
 * Sets the main activity's isReady flag when the result arrives.
 */
package com.garnolix.networkanalyzer;

class ActivityReadyCallback extends ResultCallback<Void> {
	final MainActivity activity;
	
	ActivityReadyCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Void result) {		
		activity.isReady = true;
	}
}
