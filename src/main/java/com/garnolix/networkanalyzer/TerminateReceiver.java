package com.garnolix.networkanalyzer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the remote-control-active state when the live view or the modem check terminates.
 */
class TerminateReceiver extends BroadcastReceiver {
	final MainApplication application;

	TerminateReceiver(MainApplication application) {
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		application.setRemoteControlActive(false);
		// Handles one termination per registration; it must be registered again for the next one.
		application.unregisterReceiver(this);
	}
}
