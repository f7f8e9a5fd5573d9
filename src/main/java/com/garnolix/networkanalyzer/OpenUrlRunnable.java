package com.garnolix.networkanalyzer;

import android.content.Intent;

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
		// A page already open takes the new URL through onNewIntent.
		Intent intent = new Intent(handler.application, OpenUrlActivity.class).putExtra("url", url);
		// NEW_TASK is needed to start from the application context; SINGLE_TOP routes a repeat to
		// onNewIntent.
		handler.application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
