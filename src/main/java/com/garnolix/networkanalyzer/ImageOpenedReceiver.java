/*
 * On a broadcast, logs the intent, hides loading through showLoading(false) and unregisters the
 * receiver held in the activity's imageOpenedReceiver field. Unregistering a receiver that is not
 * registered throws IllegalArgumentException.
 */
package com.garnolix.networkanalyzer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ImageOpenedReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ImageOpenedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MAIN_ACTIVITY", "Intent is: " + intent.toString());

        activity.showLoading(false);
        activity.unregisterReceiver(activity.imageOpenedReceiver);
    }
}
