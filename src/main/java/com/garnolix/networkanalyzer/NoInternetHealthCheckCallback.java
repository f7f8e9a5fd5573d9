/*
 * Opens the health check activity with FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance
 * in the task forward and closes the activities above it. It then moves the pager back one slide
 * and resets the internet repair slide.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.util.Log;

class NoInternetHealthCheckCallback extends ResultCallback<Void> {

    final MainActivity activity;

    NoInternetHealthCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        Log.e("MainActivity", "START NO-INTERNET-HEALTH-CHECK");
        Intent i = new Intent(activity, HealthCheckActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
        activity.internetRepairSlide.reset();
    }
}
