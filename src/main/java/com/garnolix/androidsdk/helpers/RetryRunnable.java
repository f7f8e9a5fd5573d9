package com.garnolix.androidsdk.helpers;

/**
 * Checks the running test every second from one second after a server was selected. A test whose
 * server moved no data ends without a result, so a later run on the list starts with the next
 * candidate; a test past its time limit ends with the server's results.
 */
class RetryRunnable implements Runnable {
    final SpeedTester owner;

    RetryRunnable(SpeedTester owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The first selected server is the one under test.
        SpeedTester.Server server = owner.selectedServers.get(0);
        boolean movedData = false;
        // Index access, because running download chains add tasks to the Vector meanwhile.
        for (int i = 0; i < server.downloadTasks.size(); i++) {
            if (((SpeedTester.DownloadTask) server.downloadTasks.get(i)).totalBytesRead > 0) movedData = true;
        }
        // When no download task has read a byte, the test ends with no server.
        if (!movedData) {
            owner.finish(null);
        } else if (owner.isTimedOut()) {
            // Upload chains end quietly when less than a second of their window is left.
            owner.finish(server);
        } else {
            owner.scheduleNextCheck();
        }
    }
}
