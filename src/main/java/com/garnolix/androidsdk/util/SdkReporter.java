package com.garnolix.androidsdk.util;

import com.garnolix.androidsdk.logging.RemoteLog;

/**
 * A line sent to the backend's log.
 */
public class SdkReporter {
    public static void report(String line) {
        // Goes nowhere until RemoteLog's SDK object is set.
        RemoteLog.log(line);
    }
}
