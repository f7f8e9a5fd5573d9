package com.garnolix.networkanalyzer;

/**
 * Takes the picture on the camera screen after autofocus, or after a timeout when focusing hangs.
 */
class PhotoCaptureHandler {
	final CameraActivity activity;

	PhotoCaptureHandler(CameraActivity activity) {
		this.activity = activity;
	}
}
