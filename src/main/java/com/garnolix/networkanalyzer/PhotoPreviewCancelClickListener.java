package com.garnolix.networkanalyzer;

import android.view.View;

/**
 * Cancel button of the photo preview: dismisses the preview.
 */
class PhotoPreviewCancelClickListener implements View.OnClickListener {
    final PhotoPreviewActivity activity;

    PhotoPreviewCancelClickListener(PhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent; only the preview closes.
        activity.dismissPreview();
    }
}
