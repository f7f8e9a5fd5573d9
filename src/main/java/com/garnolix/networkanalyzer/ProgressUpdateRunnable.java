/*
 * Holds one progress value, captured when the runnable is posted, and writes it to the activity's
 * progress bar when run.
 */
package com.garnolix.networkanalyzer;

class ProgressUpdateRunnable implements Runnable {

    final ProgressWebChromeClient client;
    final int progress;

    ProgressUpdateRunnable(ProgressWebChromeClient client, int progress) {
        this.client = client;
        this.progress = progress;
    }

    @Override
    public void run() {
        client.activity.progressBar.setProgress(progress);
    }
}
