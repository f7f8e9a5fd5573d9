/*
 * Timer task that runs one probe round of its MtrSession each time it fires.
 */
package com.garnolix.androidsdk.helpers;

import java.util.TimerTask;

class SecondaryRoundTask extends TimerTask {
    final MtrSession owner;

    SecondaryRoundTask(MtrSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runRound();
    }
}
