/*
 * Yes button of the battery-saver dialog: reports the choice, opens the system battery saver
 * settings and continues the analysis. It then dismisses the dialog and clears the showing flag.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class BatterySaverSettingsClickListener implements View.OnClickListener {
    final AnalysisHandler handler;
    final AlertDialog dialog;

    BatterySaverSettingsClickListener(AnalysisHandler analysisHandler, AlertDialog dialog) {
        this.handler = analysisHandler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        handler.activity.remoteSession.sendEvent("battery-saver-settings");
        // startActivity only launches the settings screen; continueAnalysis runs right after it
        // without waiting for the user to return.
        handler.activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
        handler.activity.continueAnalysis();
        dialog.dismiss();
        handler.activity.batterySaverDialogShowing = false;
    }
}
