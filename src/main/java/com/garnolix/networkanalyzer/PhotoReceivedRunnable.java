package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the remote agent's photo as a file and opens ViewPhotoActivity on it.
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
			out.write(Base64.decode(base64Photo, Base64.DEFAULT));
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(handler.application, ViewPhotoActivity.class)
				.putExtra("REMOTE_CONTROL_IMAGE_URL", Uri.fromFile(file).toString());
		handler.application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
