/*
 * Handles the photo upload result. On failure it hides the sending indicator, shows the
 * cannot-submit dialog and clears submitting so the user may try again. On success it opens the
 * sent screen as single-top and finishes the preview.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.view.View;

import com.garnolix.androidsdk.GarnoLixCallback;

class PhotoSubmitCallback extends GarnoLixCallback<Boolean> {
	final PhotoPreviewActivity activity;
	
	PhotoSubmitCallback(PhotoPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Boolean response) {
		synchronized (activity) {
			if (!response) {
				activity.tracker.track("sending-failed");
				activity.sendingIndicator.setVisibility(View.GONE);
				try {
					// isAdded prevents showing the same dialog twice; show throws
					// IllegalStateException once the activity has saved its state, and that
					// exception is caught.
					if (!activity.cannotSubmitDialog.isAdded()) activity.cannotSubmitDialog.show(activity.getSupportFragmentManager(), "DialogPhotoPreviewCannotSubmit");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				activity.submitting = false;
			} else {
				activity.tracker.track("sent-photo");
				Intent sentIntent = new Intent(activity, PhotoSentActivity.class);
				sentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(sentIntent);
				activity.finish();
			}
		}
	}
}
