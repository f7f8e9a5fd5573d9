/*
 * Takes a picture once autofocus ends, whether or not focus succeeded.
 */
package com.garnolix.networkanalyzer;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
	final PhotoCaptureHandler controller;
	
	AutoFocusListener(PhotoCaptureHandler controller) {
		this.controller = controller;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Holds the activity lock that the capture timer task also uses, so only one takePicture
		// starts; a RuntimeException resets the flag so a later attempt can retry.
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
