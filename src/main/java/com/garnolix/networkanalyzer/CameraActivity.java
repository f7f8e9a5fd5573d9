/*
 * Holds the camera chosen in settings while the screen is visible and passes each captured photo
 * to the preview screen. onResume opens the camera and adds a preview view. onPause stops and
 * releases the camera and clears both preview containers, so the device is held only between those
 * two calls. Picture data arrives in onPictureTaken and moves to the main thread.
 * handleCapturedPhoto then writes it to the cache and starts PhotoPreviewActivity with the file
 * path and the camera's mounting orientation.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
		setContentView(R.layout.activity_camera);
		findViewById(R.id.camera_capture).setOnClickListener(new PhotoCaptureHandler(this));
		findViewById(R.id.camera_close).setOnClickListener(new CameraCloseListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		int cameraId = settings.getCurrentCamera();
		photoInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, photoInfo);
		// The camera and both flags change together under the activity's own lock, so code that
		// synchronizes on the activity sees them consistent.
		synchronized (this) {
			camera = Camera.open(cameraId);
			isTakingPicture = false;
			isStopped = false;
		}
		cameraPreview = new CameraPreview(this, camera);
		cameraPreview.setFoundOptimalLayoutCallback(new CameraPreviewCallback(this));
		((FrameLayout) findViewById(R.id.camera_preview)).addView(cameraPreview);
	}

	@Override
	protected void onPause() {
		synchronized (this) {
			// isStopped is raised before release, inside the same lock, so a locked reader never
			// sees a released camera that is still marked running.
			isStopped = true;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		((FrameLayout) findViewById(R.id.camera_preview)).removeAllViews();
		((FrameLayout) findViewById(R.id.camera_preview_short)).removeAllViews();
		super.onPause();
	}

	/**
	 * May arrive on the thread that asked for the picture; the photo is handled on the main thread.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		photoData = data;
		// The bytes are kept in photoData for TakePhotoTask, which runs on the main looper.
		new Handler(getMainLooper()).post(new TakePhotoTask(this));
	}

	/**
	 * Stores the JPEG for the preview screen, which shows it turned as the camera is mounted.
	 */
	void handleCapturedPhoto(byte[] data, Camera.CameraInfo info) {
		// Every capture overwrites the same cache file.
		File file = new File(getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed write the capturing flag is cleared so another picture can be taken,
			// and no preview is opened.
			isTakingPicture = false;
			return;
		}
		startActivity(new Intent(this, PhotoPreviewActivity.class)
				.putExtra("PHOTO_PATH", file.getPath())
				.putExtra("PHOTO_ROTATION", info.orientation));
	}
}
