/*
 * Handles the username lookup made during photo submission. A null result ends the attempt: it
 * clears the submitting flag, hides the sending indicator, drops keep-screen-on and shows the
 * cannot-submit dialog if it is not already added. A non-null name is saved and submitPhoto is
 * called.
 */
package com.garnolix.networkanalyzer;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

class UsernameCallback extends ResultCallback<String> {
    final PhotoPreviewActivity activity;

    UsernameCallback(PhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        // Locking on the activity serializes this with any other code that synchronizes on the
        // same activity object.
        synchronized (activity) {
            Log.e("PhotoPreviewActivity", "Look at the username: " + result);

            if (result == null) {
                activity.submitting = false;
                activity.sendingIndicator.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (!activity.cannotSubmitDialog.isAdded()) {
                    activity.cannotSubmitDialog.show(activity.getSupportFragmentManager(),
                            "DialogPhotoPreviewCannotSubmit");
                }
            } else {
                activity.settings.saveUsername(result);
                activity.submitPhoto();
            }
        }
    }
}
