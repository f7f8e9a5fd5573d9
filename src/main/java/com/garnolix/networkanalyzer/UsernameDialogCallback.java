/*
 * Handles a username entered in the dialog. A non-null name is saved and applied, and the pager
 * advances; null shows the no-internet dialog and resets the form. Both paths dismiss the progress
 * dialog.
 */
package com.garnolix.networkanalyzer;

import android.util.Log;

class UsernameDialogCallback extends ResultCallback<String> {
	final MainActivity activity;
	
	UsernameDialogCallback(MainActivity activity) {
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
				if (activity.config.isSpeedTestDisabled() || activity.config.isIntroDisabled() || activity.config.isAutoStart()) activity.analysisSlide.reset();
				else activity.analysisIntroSlide.reset();
			} catch (Exception e) {}

			try {
				activity.usernameSlide.onUsernameAccepted();
				// getCurrentFocus returns null when no view has focus; the NullPointerException is
				// caught so the pager still advances.
				activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
			} catch (NullPointerException e) {}

			activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
			activity.progressDialog.dismiss();
			activity.updateNavigation();
		} else {
			activity.noInternetDialog.show(activity.getSupportFragmentManager(),"Dialog03NoInternet");
			activity.progressDialog.dismiss();
			activity.usernameSlide.resetForm();
		}
	}
}
