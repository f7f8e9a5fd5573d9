/*
 * Timer-driven capture: takes a picture unless one is already in progress, the camera is gone or
 * the activity is stopped.
 */
package com.garnolix.networkanalyzer;

import java.util.TimerTask;

class CapturePhotoTimerTask extends TimerTask {
	final PhotoCaptureHandler controller;
	
	CapturePhotoTimerTask(PhotoCaptureHandler controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Shares the activity lock and the isTakingPicture flag with AutoFocusListener, so the
		// timer and autofocus cannot both start a capture.
		synchronized(controller.activity) {
			if (!controller.activity.isTakingPicture && controller.activity.camera != null && !controller.activity.isStopped) {
				controller.activity.isTakingPicture = true;
				try {
					controller.activity.camera.takePicture(null, null, controller.activity);
				} catch (RuntimeException e) {
					e.printStackTrace();
					controller.activity.isTakingPicture = false;
				}
			}
		}
	}
}
