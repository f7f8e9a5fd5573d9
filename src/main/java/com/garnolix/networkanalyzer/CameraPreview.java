package com.garnolix.networkanalyzer;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The camera's live picture; reports the container that fits the preview size best.
 */
class CameraPreview extends SurfaceView {
	ResultCallback<FrameLayout> foundOptimalLayoutCallback;

	CameraPreview(Context context) {
		super(context);
	}

	void setFoundOptimalLayoutCallback(ResultCallback<FrameLayout> callback) {
		foundOptimalLayoutCallback = callback;
	}
}
