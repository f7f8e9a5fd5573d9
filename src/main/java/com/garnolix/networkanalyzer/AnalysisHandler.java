/*
 * Turns the SDK's analysis events into changes on the MainActivity it holds, which owns all the
 * shared state: slides, pager, running and persisted flags, dialogs, the remote session and the
 * keep-screen-on flag. onAnalysisStarted sets the running flags and keeps the screen on.
 * onAnalysisComplete clears those flags and shows the saving dialog. onDataPersisted dismisses
 * that dialog and moves the pager on. Error and warning callbacks mostly clear keep-screen-on and
 * show a dialog, and they check isAdded or a flag first so a repeated event does not show a second
 * copy.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.garnolix.androidsdk.GarnoLixAnalysisHandler;
import com.garnolix.iplan.R;

class AnalysisHandler implements GarnoLixAnalysisHandler {

    final MainActivity activity;

    AnalysisHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnalysisComplete(boolean successful) {
        activity.analysisSlide.onAnalysisComplete();
        activity.analysisRunning = false;
        activity.settings.setAnalysisCompleted(true);
        ((MainApplication) activity.getApplication()).setAnalysisRunning(false);
        // Showing a DialogFragment throws IllegalStateException once the activity has saved its
        // state; the exception is printed and the completion flags set above stay set.
        try {
            activity.savingDataDialog.show(activity.getSupportFragmentManager(), "Dialog04SavingData");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnalysisProgress(float progress, int numSteps) {
        activity.analysisSlide.setProgress(progress);
    }

    @Override
    public void onAnalysisStarted() {
        activity.remoteSession.sendEvent("screen-analysis-resume");
        activity.remoteSession.setAnalysisActive(true);
        activity.analysisSlide.onAnalysisStarted();
        // The target index is looked up in the current slide list, so the pager reaches the
        // analysis slide wherever it sits.
        activity.pager.setCurrentItem(activity.getSlides().indexOf(activity.analysisSlide));
        activity.analysisRunning = true;
        ((MainApplication) activity.getApplication()).setAnalysisRunning(true);

        // The screen stays on until onDataPersisted or one of the error callbacks clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDataPersisted() {
        try {
            activity.remoteSession.sendEvent("sent-data");
            // persistedWhileAwaiting is set only when the activity was waiting for this event;
            // otherwise it keeps its previous value.
            if (activity.awaitingPersist) {
                activity.persistedWhileAwaiting = true;
            }
            activity.analysisRunning = false;
            activity.dataPersisted = true;
            activity.settings.setDataSent(true);
            // All three slides get the same sessionInfo before the pager moves, so whichever of
            // them is shown next already has it.
            activity.speedtestSlide.setSessionInfo(activity.sessionInfo);
            activity.selfHelpSlide.setSessionInfo(activity.sessionInfo);
            activity.finishedSlide.setSessionInfo(activity.sessionInfo);
            // stop keeping the screen on before the dialog is dismissed
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // dismissAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            activity.savingDataDialog.dismissAllowingStateLoss();

            // Each branch moves the pager by a fixed offset and sends the matching screen event.
            // For example, from item 3 with self-help enabled but no self-help data, the pager
            // moves to item 5 and screen-finished-resume is sent.
            if (activity.appConfig.isSelfHelpEnabled()) {
                String surveyData = activity.remoteSession.getSelfHelpData();
                if (surveyData != null) {
                    activity.selfHelpSlide.setSelfHelpData(surveyData);
                    // Keep-screen-on was cleared a few lines above and is set again only when the
                    // self-help slide is about to be shown.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
                    activity.remoteSession
                            .sendEvent("screen-self-help");
                } else {
                    activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 2);
                    activity.remoteSession.sendEvent("screen-finished-resume");
                }
            } else if (activity.appConfig.isSpeedtestEnabled()) {
                activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
                activity.remoteSession.sendEvent("screen-speedtest-resume");
            } else {
                activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 2);
                activity.remoteSession.sendEvent("screen-finished-resume");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorAnalysisAlreadyRunning() {
        // This error and the invalid-key error below only clear keep-screen-on; neither shows a
        // dialog.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.analytics.logAnalysisError();
    }

    @Override
    public void onErrorInvalidApiKey() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onErrorNoInternetConnection() {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.analytics.logAnalysisError();

            // With internet repair enabled, the health-check dialog is offered instead of the
            // plain no-internet dialog. Both are shown only if not already added, so a repeated
            // event does not show the same fragment twice.
            if (activity.appConfig.isInternetRepairEnabled()) {
                if (!activity.noInternetHealthCheckDialog.isAdded()) {
                    activity.noInternetHealthCheckDialog.show(activity.getSupportFragmentManager(),
                            "Dialog03NoInternetHealthCheckDialog");
                }
            } else {
                if (!activity.noInternetDialog.isAdded())
                    activity.noInternetDialog.show(activity.getSupportFragmentManager(), "Dialog03NoInternet");
            }
            ((MainApplication) activity.getApplication()).setAnalysisRunning(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorNoWifi() {
        try {
            activity.remoteSession.sendEvent("no-wifi-analysis");
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.analytics.logAnalysisError();
            ((MainApplication) activity.getApplication()).setAnalysisRunning(false);
            // The isAdded check keeps a repeated no-wifi event from showing the same fragment a
            // second time.
            if (!activity.noWifiDialog.isAdded()) {
                activity.noWifiDialog.show(activity.getSupportFragmentManager(), "Dialog03NoWifi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when it has just shown a dialog. It returns false when a resource flag
     * says to ignore disabled location services, or when the user chose to ignore them after the
     * first prompt.
     */
    @Override
    public boolean onLocationServicesDisabled() {
        if (activity.getResources().getBoolean(R.bool.ignore_location_services)) {
            return false;
        }

        // Once this flag is set here, later calls take the else branch and show the still-disabled
        // dialog.
        if (!activity.locationDisabledPrompted) {
            activity.remoteSession.sendEvent("location-disabled");
            activity.showingLocationDisabledDialog = true;
            activity.locationDisabledDialog.show(activity
                    .getSupportFragmentManager(), "Dialog03LocationDisabled");
            activity.locationDisabledPrompted = true;
        } else {
            // ignoreLocationDisabled is checked only after the first prompt, so the first dialog
            // appears regardless of it.
            if (activity.ignoreLocationDisabled) {
                return false;
            }

            activity.remoteSession.sendEvent("location-still-disabled");
            activity.showingLocationStillDisabledDialog = true;
            activity.locationStillDisabledDialog.show(activity.getSupportFragmentManager(),
                    "Dialog03LocationStillDisabled");
        }

        // This point is reached only after one of the two location dialogs was shown.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return true;
    }

    @Override
    public boolean onMissingLocationPermission() {
        return false;
    }

    @Override
    public void onWarningBatterySaverOn() {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.analytics.logAnalysisError();

            // The event is sent on every call, even when the flag below prevents a second dialog.
            activity.remoteSession.sendEvent("battery-saver-dialog");
            // The flag stops a second dialog while one is open; the cancel, Yes and No listeners
            // reset it.
            if (!activity.batterySaverDialogShowing) {
                activity.batterySaverDialogShowing = true;

                View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_03_battery_saver_on, null);
                activity.appConfig.applyStyle((ViewGroup) layout);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(layout)
                        .setOnCancelListener(new BatterySaverCancelListener(this))
                        .show();

                // Buttons are looked up after show so their listeners can hold the created dialog
                // and dismiss it.
                Button btnYes = layout.findViewById(R.id.btn_battery_saver_on_yes);
                btnYes.setOnClickListener(new BatterySaverSettingsClickListener(this, dialog));
                Button btnNo = layout.findViewById(R.id.btn_battery_saver_on_no);
                btnNo.setOnClickListener(new BatterySaverNoClickListener(this, dialog));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
