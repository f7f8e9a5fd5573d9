package com.garnolix.networkanalyzer;

import android.os.Bundle;

import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Navigator;
import com.garnolix.networkanalyzer.services.Tracker;

/**
 * Confirms that the photo was sent.
 */
public class PhotoSentActivity extends BaseActivity {
	Tracker tracker;
	Navigator navigator;
	AppConfig config;
	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
	}
}
