package com.garnolix.networkanalyzer;

import android.hardware.Camera;
import android.os.Bundle;

import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.Tracker;

/**
 * Takes a photo for the remote agent and hands it to the preview screen.
 */
public class CameraActivity extends BaseActivity implements Camera.PictureCallback {
	CameraPreview cameraPreview;
	Camera camera;
	byte[] photoData;
	Camera.CameraInfo photoInfo;
	boolean isTakingPicture;
	boolean isStopped;
	Tracker tracker;
	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}

	void handleCapturedPhoto(byte[] data, Camera.CameraInfo info) {
	}
}
