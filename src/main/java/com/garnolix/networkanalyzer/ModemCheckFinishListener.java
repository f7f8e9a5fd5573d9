/*
 * Finishes the modem check screen when clicked, with no other cleanup.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

/**
 * Modem check finish listener.
 */
class ModemCheckFinishListener implements View.OnClickListener {

    final ModemCheckActivity activity;

    ModemCheckFinishListener(ModemCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
