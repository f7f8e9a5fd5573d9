/*
 * Reads the photo file named in the intent, shows it turned upright and wires the send, retry and
 * cancel buttons. Submitting shows a sending indicator, keeps the screen on and uploads the bytes
 * with the stored key, asking the backend for a user name first when none is stored.
 */
package com.garnolix.networkanalyzer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.components.CannotSubmitDialog;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Tracker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Shows the photo just taken and sends it to the backend on submit.
 */
public class PhotoPreviewActivity extends BaseActivity {
	boolean submitting;
	View sendingIndicator;
	CannotSubmitDialog cannotSubmitDialog;
	Tracker tracker;
	AppConfig config;
	AppSettings settings;
	/**
	 * Starts empty, so a failed file read leaves a non-null array for decoding and upload.
	 */
	byte[] photo = new byte[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
		setContentView(R.layout.activity_photo_preview);
		try {
			photo = Files.readAllBytes(Paths.get(getIntent().getStringExtra("PHOTO_PATH")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Shown upright: the camera's picture is turned by its mounting angle.
		Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// An empty or undecodable array gives a null bitmap, which is passed on as is and leaves
		// the image view blank.
		if (bitmap != null) {
			Matrix rotation = new Matrix();
			// Turns by the given degrees, 0 when the extra is absent; a 4000 by 3000 picture
			// turned by 90 becomes 3000 by 4000, and the final true smooths the rotated pixels.
			rotation.postRotate(getIntent().getIntExtra("PHOTO_ROTATION", 0));
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		}
		((ImageView) findViewById(R.id.photo_preview_image)).setImageBitmap(bitmap);
		sendingIndicator = findViewById(R.id.photo_preview_sending);
		findViewById(R.id.photo_preview_send).setOnClickListener(new PhotoPreviewSendClickListener(this));
		findViewById(R.id.photo_preview_retry).setOnClickListener(new PhotoPreviewRetryClickListener(this));
		findViewById(R.id.photo_preview_cancel).setOnClickListener(new PhotoPreviewCancelClickListener(this));
		config.applyStyle(findViewById(R.id.photo_preview_buttons));
	}

	/**
	 * Sends the photo under the stored user name; without one, the backend is asked for it first.
	 */
	synchronized void submitPhoto() {
		submitting = true;
		sendingIndicator.setVisibility(View.VISIBLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only null takes the request branch; any other value, even an empty one, is uploaded as
		// is.
		String username = settings.getUsername();
		if (username == null) {
			tracker.requestUsername(new UsernameCallback(this));
		} else {
			getAppComponent().garnoLix().uploadPhoto(settings.getApiKey(), username, photo, new PhotoSubmitCallback(this));
		}
	}

	/**
	 * Back to the camera, which is still open below.
	 */
	void dismissPreview() {
		finish();
	}
}
