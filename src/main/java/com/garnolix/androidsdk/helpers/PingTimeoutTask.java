/*
 * Fires after the traceroute timeout and delivers the hops known so far; does nothing if delivery
 * already happened.
 */
package com.garnolix.androidsdk.helpers;

import java.util.TimerTask;

class PingTimeoutTask extends TimerTask {

    final Traceroute traceroute;

    PingTimeoutTask(Traceroute traceroute) {
        this.traceroute = traceroute;
    }

    @Override
    public void run() {
        synchronized (traceroute) {
            traceroute.deliver();
        }
    }
}
