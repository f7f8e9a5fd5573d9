package com.garnolix.networkanalyzer;

import android.app.Activity;
import android.os.Handler;

import java.util.TimerTask;

/**
 * After a lost connection, resets the remote-controlled state: unless the channel is back, the
 * screens the agent opened close and the main screen is no longer remote controlled.
 */
class ResetTimerTask extends TimerTask {
	final AppRemoteControlHandler handler;

	ResetTimerTask(AppRemoteControlHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// The timer runs on its own thread, so the UI change is posted to the main looper.
		new Handler(handler.application.getMainLooper()).post(() -> {
			// Read only when the post runs, so a reconnection before then cancels the reset.
			if (handler.application.remoteControlConnected) return;
			Activity activity = handler.findMainActivity();
			if (activity != null) ((MainActivity) activity).setRemoteControlled(false);
		});
	}
}
