/*
 * Advances the main pager by one slide and refreshes the navigation controls.
 */
package com.garnolix.networkanalyzer;

class NextSlideCallback extends ResultCallback<Void> {
	final MainActivity activity;
	
	NextSlideCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Void result) {
		activity.pager.setCurrentItem(activity.pager.getCurrentItem()+1);
		activity.updateNavigation();
	}
}
