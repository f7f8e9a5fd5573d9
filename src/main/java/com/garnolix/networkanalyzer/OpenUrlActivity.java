package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.Config;
import com.garnolix.networkanalyzer.services.Preferences;
import com.garnolix.networkanalyzer.services.RemoteSession;

/**
 * Shows the page the remote agent opened, in two web views that take turns, and asks before
 * leaving.
 */
public class OpenUrlActivity extends BaseActivity {
	boolean exitDialogShowing;
	RemoteSession tracker;
	String currentUrl;
	ProgressBar progressBar;
	WebView primaryWebView;
	WebView secondaryWebView;
	Preferences preferences;
	Config config;
	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
	}
}
