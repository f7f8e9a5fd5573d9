/*
 * Reports the no-wifi event to the remote session, then shows the no-wifi dialog through the
 * fragment manager of the activity held by the handler.
 */
package com.garnolix.networkanalyzer;

class NoWifiRunnable implements Runnable {
    final AnalysisFragmentHandler handler;

    NoWifiRunnable(AnalysisFragmentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.remoteSession.sendEvent("no-wifi-analysis");
        handler.activity.noWifiDialog.show(handler.activity.getSupportFragmentManager(), "Dialog03NoWifi");
    }
}
