package com.garnolix.androidsdk;

/**
 * Receives the events of a network analysis run.
 */
public interface GarnoLixAnalysisHandler {
    void onAnalysisStarted();

    /**
     * progress is steps done divided by numSteps; for example, 0.25 after one of four steps.
     */
    void onAnalysisProgress(float progress, int numSteps);

    void onAnalysisComplete(boolean successful);

    void onDataPersisted();

    void onErrorAnalysisAlreadyRunning();

    void onErrorInvalidApiKey();

    void onErrorNoInternetConnection();

    void onErrorNoWifi();

    /** Returns true when the app asks the user, which stops the run. */
    boolean onLocationServicesDisabled();

    /** Returns true when the app asks the user, which stops the run. */
    boolean onMissingLocationPermission();

    void onWarningBatterySaverOn();
}
