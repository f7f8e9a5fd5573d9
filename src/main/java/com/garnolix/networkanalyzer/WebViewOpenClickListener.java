/*
 * Dismisses the dialog and clears exitDialogShowing while keeping the activity open. It then sends
 * the screen-web-view event with currentUrl, the page last shown.
 */
package com.garnolix.networkanalyzer;

import android.content.DialogInterface;

class WebViewOpenClickListener implements DialogInterface.OnClickListener {
    final OpenUrlActivity activity;

    WebViewOpenClickListener(OpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.exitDialogShowing = false;
        activity.tracker.sendEvent("screen-web-view", activity.currentUrl);
    }
}
