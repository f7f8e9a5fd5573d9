/*
 * Stops a running modem check when clicked: it marks the close, disconnects the proxy client, then
 * either finishes the screen and broadcasts the termination action for a remote-opened check, or
 * for a local one shows the cancelled view if the check had not completed.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.view.View;

/**
 * Modem check click listener.
 */
class ModemCheckClickListener implements View.OnClickListener {

    final ModemCheckActivity activity;

    ModemCheckClickListener(ModemCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeRequested = true;
        activity.proxyDisconnected = true;
        activity.garnoLix.disconnectProxyClient();
        if (activity.openedByRemote) {
            activity.finish();
            activity.release();
            activity.sendBroadcast(new Intent("OPENING_PROXY_ACTIVITY_TERMINATE"));
        } else {
            if (!activity.checkCompleted) {
                activity.checkingView.setVisibility(View.GONE);
                activity.cancelledView.setVisibility(View.VISIBLE);
            }
            // The local path releases but does not finish, so the cancelled view stays on screen.
            activity.release();
        }
    }
}
