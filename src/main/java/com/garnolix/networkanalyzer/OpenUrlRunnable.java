package com.garnolix.networkanalyzer;

/**
 * Opens the remote agent's URL in OpenUrlActivity.
 */
class OpenUrlRunnable implements Runnable {
	final AppRemoteControlHandler handler;
	final String url;

	OpenUrlRunnable(AppRemoteControlHandler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
	}
}
