/*
 * A null key does nothing. A non-null key is stored on the activity and in settings, connects the
 * remote session and starts sign-up. Speedtest info or session info is then requested when needed,
 * and the slides are refreshed. On API 23 and above, fine-location permission is requested if it
 * is not yet granted.
 */
package com.garnolix.networkanalyzer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.garnolix.androidsdk.util.SdkReporter;

class ApiKeyCallback extends ResultCallback<String> {

    final MainActivity activity;

    ApiKeyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        if (result != null) {
            Log.e("MainActivity", "Result isn't null");
            // User found API Key, proceed with GarnoLix
            Log.i("MainActivity", "User has found an API Key");

            activity.analytics.logApiKeyFound();

            activity.apiKey = result;
            activity.settings.saveApiKey(activity.apiKey);
            activity.remoteSession.connect(activity.apiKey);
            SdkReporter.report("apiKey:found");
            try {
                activity.apiKeySlide.onApiKeyAccepted();
                // getCurrentFocus returns null when no view has focus; the resulting
                // NullPointerException is caught and the keyboard is simply left as it is.
                activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {
                // no view has focus
            }

            activity.startSignUp();

            ((MainApplication) activity.getApplication()).onApiKeySet();

            // Speedtest info is fetched only when speedtest is on and self-help is off, and the
            // slide is reset before the request is sent.
            if (!activity.appConfig.isSelfHelpEnabled() && activity.appConfig.isSpeedtestEnabled()) {
                activity.speedtestSlide.reset();
                activity.remoteSession.requestSpeedtestInfo(new SpeedtestInfoCallback(this));
            }

            // Session info is requested only if none is held yet, so a repeated key does not
            // request it again.
            if (activity.sessionInfo == null) {
                activity.remoteSession.requestSessionInfo(activity.sessionInfoCallback);
            }

            activity.refreshSlides();
            // Runtime permission checks exist only from API 23 (M); on earlier versions
            // permissions are granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                activity.awaitingLocationPermission = true;
                activity.locationPermissionRequested = true;
                activity.remoteSession.sendEvent("open-permissions");
                activity.locationPermissionDialog.show(activity.getSupportFragmentManager(), "Dialog01LocationPermission");
            }
        }
    }
}
