package com.garnolix.networkanalyzer;

import android.os.Bundle;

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
	}
}
