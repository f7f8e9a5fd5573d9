/*
 * The app implements this to receive the remote-control channel's commands and lifecycle events,
 * which GarnoLix delivers on the main looper, one method per agent command string.
 */
package com.garnolix.androidsdk;

import org.json.JSONObject;

/**
 * Receives the remote agent's commands and the remote-control channel's life.
 */
public interface GarnoLixRemoteControlHandler {
    boolean isAppLocked();

    boolean isAppMinimized();

    void onAnalysisFragmentRequest(JSONObject json);

    void onCloseImage();

    void onCloseLiveView();

    void onCloseProxy();

    void onConnected();

    /**
     * Called when the channel ends before it opened; after it opened, onDisconnected is called
     * instead.
     */
    void onConnectFailed();

    void onDisconnected();

    void onEndAnalysis();

    void onEndSession();

    void onFeaturesRequested();

    void onLiveView();

    void onOpenCamera();

    void onOpenProxy();

    void onOpenUrl(String url);

    void onPhotoReceived(String base64Photo);

    void onSharePointer(float x, float y);

    void onSharePointerEnd();

    void onSpeedTest();

    void onStartScan();
}
