/*
 * Posted to the main looper once an analysis ends, it clears the keep-screen-on window flag and
 * then finishes the callback's activity.
 */
package com.garnolix.networkanalyzer;

import android.view.WindowManager;

class AnalysisFinishRunnable implements Runnable {
    final AnalysisFinishCallback callback;

    AnalysisFinishRunnable(AnalysisFinishCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callback.activity.finish();
    }
}
