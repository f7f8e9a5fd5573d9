package com.garnolix.networkanalyzer;

import java.util.TimerTask;

/**
 * After a lost connection, resets the remote-controlled state.
 */
class ResetTimerTask extends TimerTask {
	final AppRemoteControlHandler handler;

	ResetTimerTask(AppRemoteControlHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
	}
}
