/*
 * When the user starts the analysis, keeps the screen on and reports the start to the log, the
 * remote session and analytics, then shows the phone-location confirmation dialog. The isAdded
 * check prevents showing that fragment twice if the callback fires again.
 */
package com.garnolix.networkanalyzer;

import android.util.Log;
import android.view.WindowManager;

class AnalysisStartCallback extends ResultCallback<Void> {

    final MainActivity activity;

    AnalysisStartCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.e("MainActivity", "User wants to begin analysis!");

        activity.remoteSession.sendEvent("begin-analysis");

        activity.analytics.logAnalysisBegin();

        if (!activity.phoneLocationDialog.isAdded()) {
            activity.phoneLocationDialog.show(activity.getSupportFragmentManager(), "PhoneLocationConfirmation");
        }
    }
}
