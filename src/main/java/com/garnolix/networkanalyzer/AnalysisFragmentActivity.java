/*
 * Runs the analysis screen that the remote agent requests. onCreate injects the fields, starts the
 * speed-test animation on the main looper and asks the SDK object to run the analysis with the API
 * key from settings. Results are reported to an AnalysisFragmentHandler. onDestroy removes the
 * pending animation step.
 */
package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.components.Analytics;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.RemoteSession;
import com.garnolix.networkanalyzer.services.Tracker;

/**
 * The analysis screen the remote agent requests: runs the analysis with a progress bar and the
 * speed-test animation.
 */
public class AnalysisFragmentActivity extends BaseActivity {
	static final String TAG = "AnalysisFragment";
	static final int animationDelay = 200;

	boolean isFinished;
	ProgressBar progressBar;
	RemoteSession remoteSession;
	DialogFragment noWifiDialog = new AnalysisNoWifiDialog();
	Handler animationHandler;
	ImageView speedtestImageView;
	int animationFrame;
	Runnable animationRunnable;
	Analytics analytics;
	Tracker tracker;
	AppConfig config;
	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come first, because analytics and settings are used a few lines below.
		getAppComponent().inject(this);
		setContentView(R.layout.activity_analysis_fragment);
		progressBar = findViewById(R.id.analysis_fragment_progress);
		speedtestImageView = findViewById(R.id.analysis_fragment_speedtest);
		animationHandler = new Handler(getMainLooper());
		animationRunnable = new SpeedtestAnimationRunnable(this);
		// The first frame is posted at once; later frames are left to the runnable itself.
		animationHandler.post(animationRunnable);
		analytics.logAnalysisBegin();
		// The key is read from the stored settings, not from any field of the main screen.
		getAppComponent().garnoLix().startAnalysis(settings.getApiKey(), new AnalysisFragmentHandler(this));
	}

	@Override
	protected void onDestroy() {
		// Removing the callback keeps animation frames from running against the views of a
		// destroyed activity.
		animationHandler.removeCallbacks(animationRunnable);
		super.onDestroy();
	}
}
