/*
 * On click, dismisses the dialog and then finishes the activity held by the health-check callback,
 * closing the screen behind it.
 */
package com.garnolix.networkanalyzer;

import android.content.DialogInterface;

/**
 * Closes the unable-to-start dialog and the health-check screen.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
	final HealthCheckCallback callback;

	DismissDialogListener(HealthCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.activity.finish();
	}
}
