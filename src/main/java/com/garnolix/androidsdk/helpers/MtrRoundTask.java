/*
 * Timer task that starts one probe round of its MtrSession each time it fires.
 */
package com.garnolix.androidsdk.helpers;

import java.util.TimerTask;

class MtrRoundTask extends TimerTask {

    final MtrSession owner;

    MtrRoundTask(MtrSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runRound();
    }
}
