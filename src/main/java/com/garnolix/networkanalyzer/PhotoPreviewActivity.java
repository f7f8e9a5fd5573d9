package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.view.View;

import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.components.CannotSubmitDialog;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Tracker;

/**
 * Shows the photo just taken and sends it to the backend on submit.
 */
public class PhotoPreviewActivity extends BaseActivity {
	boolean submitting;
	View sendingIndicator;
	CannotSubmitDialog cannotSubmitDialog;
	Tracker tracker;
	AppConfig config;
	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
	}

	void submitPhoto() {
	}

	void dismissPreview() {
	}
}
