package com.garnolix.networkanalyzer;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.garnolix.iplan.R;

import java.io.IOException;

/**
 * The camera's live picture; reports the container that fits the preview size best.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	final Camera camera;
	/**
	 * Null until set; surfaceChanged skips the report while it is null.
	 */
	ResultCallback<FrameLayout> foundOptimalLayoutCallback;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	void setFoundOptimalLayoutCallback(ResultCallback<FrameLayout> callback) {
		foundOptimalLayoutCallback = callback;
	}

	/**
	 * Keeps the picture's proportions (upright, so its width is the preview's height), at most as
	 * high as the space given.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// E.g. width 1080 and preview 1920x1080 give 1080*1920/1080 = 1920, then capped at the
		// height given. Integer division rounds down.
		if (size != null) height = Math.min(height, width * size.width / size.height);
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// 90 degrees shows the picture upright in portrait.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A picture lower than the full container fits the short one, which centres it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The parent must be a View. The short container is reported only when the surface is
		// lower than the parent.
		if (foundOptimalLayoutCallback != null && ((View) getParent()).getHeight() > height) {
			foundOptimalLayoutCallback.onResult(getRootView().findViewById(R.id.camera_preview_short));
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
