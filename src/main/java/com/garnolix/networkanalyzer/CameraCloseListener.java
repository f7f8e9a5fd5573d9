/*
 * Click listener that closes the camera screen by finishing its activity.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

class CameraCloseListener implements View.OnClickListener {
	final CameraActivity activity;
	
	CameraCloseListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
