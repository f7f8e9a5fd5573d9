/*
 * Passes the photo data and info stored on the camera activity to its handler, then tracks the
 * capture.
 */
package com.garnolix.networkanalyzer;

class TakePhotoTask implements Runnable {
	final CameraActivity activity;
	
	TakePhotoTask(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.handleCapturedPhoto(activity.photoData,activity.photoInfo);
		activity.tracker.track("took-photo");
	}
}
