/*
 * Loads each URL the agent sends into whichever web view is not showing, so the current page stays
 * on screen while the next one loads. The launch intent and each later intent go through the same
 * load. Back does not leave directly but raises a dialog that cannot be cancelled, whose two
 * buttons decide between exiting and staying.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garnolix.iplan.R;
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
		setContentView(R.layout.activity_open_url);
		progressBar = findViewById(R.id.open_url_progress);
		primaryWebView = findViewById(R.id.open_url_primary);
		secondaryWebView = findViewById(R.id.open_url_secondary);
		for (WebView webView : new WebView[]{primaryWebView, secondaryWebView}) {
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps links the page follows inside this view instead of
			// handing them to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new ProgressWebChromeClient(this));
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		load(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		load(intent.getStringExtra("url"));
	}

	/**
	 * Loads the URL into the hidden web view; ProgressWebChromeClient shows it once the page is ready.
	 */
	void load(String url) {
		// With the primary view VISIBLE the URL goes to the secondary one; with it INVISIBLE or
		// GONE it goes to the primary. Two loads in a row therefore hit the same view unless the
		// visibility changed in between.
		WebView next = primaryWebView.getVisibility() == View.VISIBLE ? secondaryWebView : primaryWebView;
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		next.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The flag stops a second back press from stacking another dialog while one is up.
		if (exitDialogShowing) return;
		exitDialogShowing = true;
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.open_url_exit_message)
				.setPositiveButton(R.string.open_url_exit, new ConfirmExitClickListener(this))
				.setNegativeButton(R.string.open_url_continue, new WebViewOpenClickListener(this))
				.setCancelable(false)
				.create();
		dialog.setOnShowListener(new AlertButtonStyleListener(this, dialog));
		dialog.show();
	}
}
