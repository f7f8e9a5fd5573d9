/*
 * Reports that the analysis intro screen was resumed by sending its screen event to the remote
 * session; nothing else changes.
 */
package com.garnolix.networkanalyzer;

class IntroResumeCallback extends ResultCallback<Void> {

    final MainActivity activity;

    IntroResumeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        activity.remoteSession.sendEvent("screen-analysis-intro-resume");
    }
}
