package com.garnolix.networkanalyzer;

/**
 * Reports the no-wifi state and shows the no-wifi dialog.
 */
class NoWifiRunnable implements Runnable {
    final AnalysisHandler2 handler;

    NoWifiRunnable(AnalysisHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.remoteSession.sendEvent("no-wifi-analysis");
        handler.activity.noWifiDialog.show(handler.activity.getSupportFragmentManager(), "Dialog03NoWifi");
    }
}
