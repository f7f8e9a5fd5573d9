/*
 * Send button: calls submitPhoto unless the submitting flag shows a submission already in
 * progress, so repeated taps do not start a second one.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

class PhotoPreviewSendClickListener implements View.OnClickListener {
    final PhotoPreviewActivity activity;

    PhotoPreviewSendClickListener(PhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.submitting)
            return;

        activity.submitPhoto();
    }
}
