package com.garnolix.androidsdk.helpers;

import android.os.SystemClock;
import android.util.Pair;

import com.garnolix.androidsdk.WorkerThread;

/**
 * Records (time on the task's timeline, bytes read so far) samples for bytesAt every 100 ms,
 * from the first byte until interrupted.
 */
class DownloadProgressThread extends WorkerThread {
    final SpeedTester.DownloadTask task;

    DownloadProgressThread(SpeedTester.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // The timeline counts from the first byte, as duration does.
                long time = task.startTime + SystemClock.uptimeMillis() - task.firstByteTime;
                task.samples.add(new Pair<>(time, task.totalBytesRead));
                // An interrupt during the sleep ends the loop through the catch.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
    }
}
