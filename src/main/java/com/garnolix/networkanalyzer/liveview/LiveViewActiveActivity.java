package com.garnolix.networkanalyzer.liveview;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.CameraPreview;
import com.garnolix.networkanalyzer.base.BaseActivity;

/**
 * The remote agent's live view: the camera's live picture, with the agent's pointer over it.
 */
public class LiveViewActiveActivity extends BaseActivity {
	/**
	 * Set when the agent closed the live view, so no closed event is sent back to it.
	 */
	boolean remoteClosed;
	Camera camera;
	FrameLayout previewView;
	ImageView pointerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_view_active);
		previewView = findViewById(R.id.live_view_preview);
		pointerView = findViewById(R.id.live_view_pointer);
		findViewById(R.id.live_view_close).setOnClickListener(v -> finish());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and released on every pause, so it is free while
		// this screen is away.
		camera = Camera.open();
		// Added at index 0, below the layout's other children. onPause removes it by that same
		// index.
		previewView.addView(new CameraPreview(this, camera), 0);
	}

	/**
	 * Leaving ends the live view: the camera is freed and, once finishing, the application hears
	 * that the live view is over; the agent is told when the user closed it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		previewView.removeViewAt(0);
		camera.stopPreview();
		camera.release();
		// A pause that is not a finish keeps the live view going. Only finishing ends it.
		if (!isFinishing()) return;
		if (!remoteClosed) getAppComponent().remoteSession().sendEvent("live-view-closed");
		sendBroadcast(new Intent("SELECTED_LIVE_VIEW_TERMINATE"));
	}

	public void setRemoteClosed(boolean remoteClosed) {
		this.remoteClosed = remoteClosed;
	}

	/**
	 * x and y are fractions of the picture's width and height; may be called off the UI thread.
	 */
	public void setPointerPosition(final float x, final float y) {
		runOnUiThread(() -> {
			// Centres the image on the point. For example, x 0.5 on a 1080 px view with a 64 px
			// image gives 540 - 32 = 508.
			pointerView.setX(x * previewView.getWidth() - pointerView.getDrawable().getIntrinsicWidth() / 2f);
			pointerView.setY(y * previewView.getHeight() - pointerView.getDrawable().getIntrinsicHeight() / 2f);
			pointerView.setVisibility(View.VISIBLE);
		});
	}

	public void hidePointer() {
		runOnUiThread(() -> pointerView.setVisibility(View.GONE));
	}
}
