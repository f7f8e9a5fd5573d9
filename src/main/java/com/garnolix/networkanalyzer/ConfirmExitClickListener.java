/*
 * Clears exitDialogShowing, as the dialog's other button listener does, and drops keep-screen-on
 * before finish so the window stops holding the screen awake.
 */
package com.garnolix.networkanalyzer;

import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Exit button of the exit confirmation dialog: closes the activity.
 */
class ConfirmExitClickListener implements DialogInterface.OnClickListener {

    final OpenUrlActivity activity;

    ConfirmExitClickListener(OpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.exitDialogShowing = false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.finish();
    }
}
