/*
 * When run, finishes the top activity of the handler's application only if that activity is the
 * live view; any other top screen, or none, is left alone.
 */
package com.garnolix.networkanalyzer;

import android.app.Activity;

import com.garnolix.networkanalyzer.liveview.LiveViewActiveActivity;

/**
 * Ends the live view when it is on top.
 */
class CloseLiveViewRunnable implements Runnable {
	final AppRemoteControlHandler handler;

	CloseLiveViewRunnable(AppRemoteControlHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Activity activity = handler.application.getTopActivity();
		if (activity instanceof LiveViewActiveActivity) activity.finish();
	}
}
