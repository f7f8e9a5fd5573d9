/*
 * Moves the camera preview into the container layout it receives, after detaching itself as the
 * preview's layout callback and stopping the preview. Both containers are emptied first because a
 * view can have only one parent, and addView requires that.
 */
package com.garnolix.networkanalyzer;

import android.widget.FrameLayout;

import com.garnolix.iplan.R;

class CameraPreviewCallback extends ResultCallback<FrameLayout> {
	final CameraActivity activity;
	
	CameraPreviewCallback(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(FrameLayout result) {
		activity.cameraPreview.setFoundOptimalLayoutCallback(null);
		activity.camera.stopPreview();
		((FrameLayout)activity.findViewById(R.id.camera_preview)).removeAllViews();
		((FrameLayout)activity.findViewById(R.id.camera_preview_short)).removeAllViews();
		result.addView(activity.cameraPreview);
	}
}
