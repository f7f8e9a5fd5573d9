/*
 * Handles a username result on the main activity. A non-null name is saved and applied, and the
 * pager moves one slide ahead; null shows the no-internet dialog instead.
 */
package com.garnolix.networkanalyzer;

import android.util.Log;

class KnownUsernameCallback extends ResultCallback<String> {
	final MainActivity activity;
	
	KnownUsernameCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(String result) {
		if (result != null) {
			Log.i("MainActivity","Got a username");
			activity.settings.saveUsername(result);
			activity.username = result;

			activity.applyUsername(activity.username);

			// Reset the analysis slide in use; failures are ignored.
			try {
				// Only one of the two analysis slides is in use: the plain one when the speed test
				// or the intro is disabled or auto start is on, and the intro one otherwise.
				if (activity.config.isSpeedTestDisabled() || activity.config.isIntroDisabled() || activity.config.isAutoStart()) activity.analysisSlide.reset();
				else activity.analysisIntroSlide.reset();
			} catch (Exception e) {}

			try {
				activity.usernameSlide.onUsernameAccepted();
				activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
			} catch (NullPointerException e) {}

			activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
			activity.updateNavigation();
		} else {
			activity.noInternetDialog.show(activity.getSupportFragmentManager(),"Dialog03NoInternet");
		}
	}
}
