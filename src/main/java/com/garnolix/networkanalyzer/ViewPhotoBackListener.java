/*
 * Click listener that treats a tap as the back button by calling the activity's onBackPressed.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

class ViewPhotoBackListener implements View.OnClickListener {
	final ViewPhotoActivity activity;
	
	ViewPhotoBackListener(ViewPhotoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
