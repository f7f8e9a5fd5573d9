package com.garnolix.networkanalyzer;

import android.view.View;

/**
 * Submit button of the photo preview: dismisses the preview.
 */
class PhotoPreviewSubmitClickListener implements View.OnClickListener {
    final PhotoPreviewActivity activity;

    PhotoPreviewSubmitClickListener(PhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPreview();
    }
}
