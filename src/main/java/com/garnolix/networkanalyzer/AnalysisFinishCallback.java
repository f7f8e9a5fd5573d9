package com.garnolix.networkanalyzer;

import android.os.Handler;

class AnalysisFinishCallback extends ResultCallback<Void> {

    final AnalysisFragmentActivity activity;

    AnalysisFinishCallback(AnalysisFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        // Marked finished at once; closing waits for the main thread.
        activity.isFinished = true;
        // clear the keep-screen-on flag and close the activity on the main thread
        new Handler(activity.getMainLooper()).post(new AnalysisFinishRunnable(this));
    }
}
