/*
 * Fails the UdpSession when its timeout elapses; has no effect if the session already finished.
 */
package com.garnolix.androidsdk.helpers;

import java.util.TimerTask;

class UdpTimeoutTask extends TimerTask {
    final UdpSession owner;

    UdpTimeoutTask(UdpSession owner) {
        this.owner = owner;
    }

    public void run() {
        owner.finish(false);
    }
}
