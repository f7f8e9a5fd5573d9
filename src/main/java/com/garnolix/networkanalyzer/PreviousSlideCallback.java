/*
 * Moves the main pager back one slide and tracks the speed test resume event.
 */
package com.garnolix.networkanalyzer;

class PreviousSlideCallback extends ResultCallback<Void> {
	final MainActivity activity;
	
	PreviousSlideCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Void result) {
		activity.pager.setCurrentItem(activity.pager.getCurrentItem()-1);
		activity.tracker.track("screen-speedtest-resume");
	}
}
