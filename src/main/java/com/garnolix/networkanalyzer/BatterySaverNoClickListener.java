/*
 * No button of the battery-saver dialog: marks the remote session's analysis inactive, continues
 * the analysis, dismisses the dialog and clears the showing flag so a later warning can open the
 * dialog again.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.view.View;

class BatterySaverNoClickListener implements View.OnClickListener {
    final AnalysisHandler handler;
    final AlertDialog dialog;

    BatterySaverNoClickListener(AnalysisHandler analysisHandler, AlertDialog dialog) {
        this.handler = analysisHandler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        handler.activity.remoteSession.setAnalysisActive(false);
        handler.activity.continueAnalysis();
        dialog.dismiss();
        handler.activity.batterySaverDialogShowing = false;
    }
}
