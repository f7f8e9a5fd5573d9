/*
 * Retry button of the photo preview: it only calls dismissPreview, the same step the cancel
 * listener takes.
 */
package com.garnolix.networkanalyzer;

import android.view.View;

class PhotoPreviewRetryClickListener implements View.OnClickListener {
    final PhotoPreviewActivity activity;

    PhotoPreviewRetryClickListener(PhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPreview();
    }
}
