package com.garnolix.androidsdk.helpers;

/**
 * Checks, one second after a server was selected, that the selected server moved data. A test
 * whose server moved none ends without a result, so a later run on the list starts with the next
 * candidate.
 */
class RetryRunnable implements Runnable {
    final SpeedTester owner;

    RetryRunnable(SpeedTester owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SpeedTester.Server server = owner.selectedServers.get(0);
        // Index access, because running download chains add tasks to the Vector meanwhile.
        for (int i = 0; i < server.downloadTasks.size(); i++) {
            if (((SpeedTester.DownloadTask) server.downloadTasks.get(i)).totalBytesRead > 0) return;
        }
        owner.finish(null);
    }
}
