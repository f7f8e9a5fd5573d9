package com.garnolix.networkanalyzer;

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
	}
}
