/*
 * Clears the activity's battery-saver dialog flag when that dialog is cancelled, so the next
 * battery-saver warning can show the dialog again.
 */
package com.garnolix.networkanalyzer;

import android.content.DialogInterface;

class BatterySaverCancelListener implements DialogInterface.OnCancelListener {
    final AnalysisHandler handler;

    BatterySaverCancelListener(AnalysisHandler analysisHandler) {
        this.handler = analysisHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.activity.batterySaverDialogShowing = false;
    }
}
