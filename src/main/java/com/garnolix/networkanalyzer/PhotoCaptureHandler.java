package com.garnolix.networkanalyzer;

import android.view.View;

import java.util.Timer;

/**
 * Takes the picture on the camera screen after autofocus, or after a timeout when focusing hangs.
 */
class PhotoCaptureHandler implements View.OnClickListener {
	static final long FOCUS_TIMEOUT_MS = 3000;

	final CameraActivity activity;

	PhotoCaptureHandler(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		synchronized (activity) {
			// An ignored tap also schedules no timer.
			if (activity.isTakingPicture || activity.camera == null) return;
			activity.camera.autoFocus(new AutoFocusListener(this));
		}
		// Scheduled outside the lock on its own Timer thread; it fires after 3000 ms whether or
		// not autofocus answered.
		new Timer().schedule(new CapturePhotoTimerTask(this), FOCUS_TIMEOUT_MS);
	}
}
