/*
 * When run, sets the photo screen's pointer view to GONE, so it is hidden and takes no layout
 * space.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

/**
 * Hides the pointer over the photo.
 */
class HidePointerRunnable implements Runnable {
	final ViewPhotoActivity activity;

	HidePointerRunnable(ViewPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pointerView.setVisibility(View.GONE);
	}
}
