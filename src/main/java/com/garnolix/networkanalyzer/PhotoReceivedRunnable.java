package com.garnolix.networkanalyzer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the remote agent's photo as a file and opens ViewPhotoActivity on it; the main screen shows
 * its loading bar until the viewer has opened.
 */
class PhotoReceivedRunnable implements Runnable {
	final AppRemoteControlHandler handler;
	final String base64Photo;

	PhotoReceivedRunnable(AppRemoteControlHandler handler, String base64Photo) {
		this.handler = handler;
		this.base64Photo = base64Photo;
	}

	@Override
	public void run() {
		// A new name for every photo, so a viewer still open keeps its own file.
		File file = new File(handler.application.getCacheDir(), "remote-photo-" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Bad Base64 raises IllegalArgumentException. Like a write error, it ends the run
			// before the loading bar shows or the viewer opens.
			out.write(Base64.decode(base64Photo, Base64.DEFAULT));
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}
		// Every MainActivity still tracked shows the bar, not only the top one.
		for (Activity activity : handler.application.activities) {
			if (activity instanceof MainActivity) ((MainActivity) activity).showLoading(true);
		}
		Intent intent = new Intent(handler.application, ViewPhotoActivity.class)
				.putExtra("REMOTE_CONTROL_IMAGE_URL", Uri.fromFile(file).toString());
		// NEW_TASK is needed because the start comes from the application context.
		handler.application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
