package com.garnolix.networkanalyzer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.Navigator;
import com.garnolix.networkanalyzer.services.Tracker;

/**
 * The launcher: fetches the client config, then opens the main screen once, when the config is
 * stored, when it cannot be fetched or when the delay runs out.
 */
public class SplashActivity extends BaseActivity {
	static final long SPLASH_DELAY = 3000;

	AppSettings settings;
	Context context;
	InputMethodManager inputMethodManager;
	Tracker tracker;
	Navigator navigator;
	/**
	 * Runs the delay task on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the first of config, failure or delay, so the main screen opens once.
	 */
	boolean proceeded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
		setContentView(R.layout.activity_splash);
		// Bounds the wait at 3000 ms if the config request does not answer sooner.
		handler.postDelayed(new SplashDelayTask(this), SPLASH_DELAY);
		getAppComponent().garnoLix().get("/config", new ConfigResponseCallback(this));
	}

	void proceed() {
		if (proceeded) return;
		proceeded = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Goes on with the stored config, or the defaults when none is stored.
	 */
	void onConfigFailed() {
		// Drops the pending delay task; proceeded would stop a second start anyway.
		handler.removeCallbacksAndMessages(null);
		proceed();
	}
}
