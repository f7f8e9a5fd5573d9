/*
 * Shows the health-check dialog, keeps the display awake and asks the repository for the repair
 * state, using a HealthCheckCallback that holds this activity. The paused and completed fields
 * carry lifecycle state. A completion recorded while the screen was paused is replayed in onResume
 * by calling a fresh callback with 0.
 */
package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.view.WindowManager;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.data.HealthCheckRepository;
import com.garnolix.networkanalyzer.dialog.HealthCheckDialog;
import com.garnolix.networkanalyzer.dialog.SavingDataDialog;

import java.util.Timer;

/**
 * Runs the internet repair and follows its state until it is saved.
 */
public class HealthCheckActivity extends BaseActivity {
	SavingDataDialog savingDataDialog;
	HealthCheckDialog healthCheckDialog;
	HealthCheckRepository healthCheckRepository;
	AppSettings settings;
	boolean completed;
	boolean paused;
	boolean savingData;
	Timer savingTimer;
	long savingStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
		setContentView(R.layout.activity_health_check);
		// The flag keeps the display on for the whole life of this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		healthCheckDialog.show(getSupportFragmentManager(), "Dialog03HealthCheck");
		// The request is made once per creation, and its answer arrives through the callback.
		healthCheckRepository.requestState(new HealthCheckCallback(this));
	}

	/**
	 * A repair that completed while the screen was paused opens its result now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Replay happens on every resume while completed stays true.
		if (completed) new HealthCheckCallback(this).onResponse(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
}
