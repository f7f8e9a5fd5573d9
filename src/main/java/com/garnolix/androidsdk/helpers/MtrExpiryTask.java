/*
 * Ends an MtrSession: under the session lock it cancels both timers so no new rounds start, then
 * posts the built result through the session's handler.
 */
package com.garnolix.androidsdk.helpers;

import java.util.TimerTask;

class MtrExpiryTask extends TimerTask {

    final MtrSession owner;

    MtrExpiryTask(MtrSession owner) {
        this.owner = owner;
    }

    public void run() {
        synchronized (owner) {
            owner.timer.cancel();
            owner.expiryTimer.cancel();
            owner.callback.postResponse(owner.handler, owner.buildResult());
        }
    }
}
