package com.garnolix.networkanalyzer;

/**
 * Places the pointer at the agent's position over the photo.
 */
class ShowPointerRunnable implements Runnable {
	final ViewPhotoActivity activity;
	final float x;
	final float y;

	ShowPointerRunnable(ViewPhotoActivity activity, float x, float y) {
		this.activity = activity;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
	}
}
