package com.garnolix.androidsdk.helpers;

import com.garnolix.androidsdk.WorkerThread;

/**
 * Starts one upload chain on the server. Every upload of the chain sends UPLOAD_BYTES.
 */
class UploadStarterThread extends WorkerThread {
    /**
     * 25,000,000 bytes in decimal megabytes; the L keeps the product in long.
     */
    static final long UPLOAD_BYTES = 25L * 1000 * 1000;

    final SpeedTester owner;
    final SpeedTester.Server server;

    UploadStarterThread(SpeedTester owner, SpeedTester.Server server) {
        this.owner = owner;
        this.server = server;
    }

    @Override
    public void run() {
        // continueUpload finishes the test instead when the upload window has already passed.
        owner.continueUpload(server, UPLOAD_BYTES, null);
    }
}
