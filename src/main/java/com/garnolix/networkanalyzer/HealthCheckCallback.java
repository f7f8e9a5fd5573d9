/*
 * Reacts to integer status codes from the health check by updating the owning HealthCheckActivity:
 * moving on to the completion screen, showing the saving dialog with an 8000 ms timeout, reporting
 * that the check could not start, or retrying after 500 ms. It reads and writes the activity's
 * fields directly, so this callback and the activity share that state.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.WindowManager;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.iplan.R;

import java.util.Timer;

/**
 * Health check callback.
 */
class HealthCheckCallback extends GarnoLixCallback<Integer> {

    final HealthCheckActivity activity;

    HealthCheckCallback(HealthCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void onResponse(Integer response) {
        try {
            // Unlisted codes such as 3 are ignored; a null response throws on unboxing and is
            // swallowed by the outer catch.
            switch (response) {
                case 0:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Dismiss failures, such as a dialog that was never shown, are swallowed so
                    // the cleanup continues.
                    try {
                        activity.savingDataDialog.dismiss();
                    } catch (Exception ex) {}
                    try {
                        activity.healthCheckDialog.dismiss();
                    } catch (Exception ex) {}
                    activity.completed = true;
                    // When paused, completed stays set but no navigation happens here.
                    if (activity.paused)
                        return;
                    Intent intent = new Intent(activity, HealthCheckCompleteActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case 1:
                    activity.savingData = true;
                    // The isAdded check keeps repeated code 1 responses from showing the dialog
                    // twice.
                    if (!activity.savingDataDialog.isAdded())
                        activity.savingDataDialog.show(activity.getSupportFragmentManager(), "Dialog03SavingDataDialog");
                    // Only the first code 1 starts the timer; later ones keep the original start
                    // time and 8000 ms deadline.
                    if (activity.savingTimer == null) {
                        activity.savingStartTime = SystemClock.uptimeMillis();
                        activity.savingTimer = new Timer();
                        activity.savingTimer.schedule(new TimeoutTimerTask(this), 8000L);
                    }
                    break;
                case 2:
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.self_help_unable_to_start_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.self_help_unable_to_start_confirm, new DismissDialogListener(this))
                            .create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorDialogButton));
                    break;
                case 4:
                    // Retries 500 ms later on the SDK callback handler.
                    GarnoLixCallback.getHandler().postDelayed(new RetryRunnable(this), 500L);
            }
        } catch (Exception ex) {}
    }
}
