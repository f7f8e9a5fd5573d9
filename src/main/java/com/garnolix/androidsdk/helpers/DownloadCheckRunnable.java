package com.garnolix.androidsdk.helpers;

/**
 * Fires at least one second past the download window (duration ms from its start). A download
 * phase that has not ended yet is ended there, so that the uploads start.
 */
class DownloadCheckRunnable implements Runnable {
    final SpeedTester owner;
    final SpeedTester.Server server;

    /**
     * duration is not kept; the delay comes from where this is scheduled.
     */
    DownloadCheckRunnable(SpeedTester owner, long duration, SpeedTester.Server server) {
        this.owner = owner;
        this.server = server;
    }

    @Override
    public void run() {
        // Past the download deadline, continueDownload closes the channels and schedules the
        // uploads. It returns at once when the phase has already ended or the test finished.
        owner.continueDownload(server, null, false);
    }
}
