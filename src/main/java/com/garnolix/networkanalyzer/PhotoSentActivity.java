/*
 * Shows the sent confirmation with a close button and tints its buttons with the config's accent
 * colour.
 */
package com.garnolix.networkanalyzer;

import android.os.Bundle;

import com.garnolix.iplan.R;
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
		setContentView(R.layout.activity_photo_sent);
		findViewById(R.id.photo_sent_close).setOnClickListener(new PhotoSentCloseListener(this));
		// Recurses through nested groups under the root, so every button anywhere in the layout
		// gets the colour; with no stored accent nothing changes.
		config.applyStyle(findViewById(R.id.photo_sent_root));
	}
}
