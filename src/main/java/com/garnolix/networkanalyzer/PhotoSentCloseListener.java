/*
 * Click listener that closes the photo-sent screen by finishing its activity.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

class PhotoSentCloseListener implements View.OnClickListener {
	final PhotoSentActivity activity;
	
	PhotoSentCloseListener(PhotoSentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
