package com.garnolix.networkanalyzer;

import android.view.WindowManager;

/**
 * Clears keep-screen-on and closes the activity after an unsuccessful analysis.
 */
class FailedFinishRunnable implements Runnable {
    final AnalysisFragmentHandler handler;

    FailedFinishRunnable(AnalysisFragmentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs 8 s after a failed analysis; it clears the flag and closes the screen.
        handler.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.activity.finish();
    }
}
