/*
 * Click handler that finishes the health check completion screen it was built with; the clicked
 * view is not used.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

/**
 * Health check complete click listener.
 */
class HealthCheckCompleteClickListener implements View.OnClickListener {

    final HealthCheckCompleteActivity activity;

    HealthCheckCompleteClickListener(HealthCheckCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
