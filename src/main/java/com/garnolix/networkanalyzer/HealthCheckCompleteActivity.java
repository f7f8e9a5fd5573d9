package com.garnolix.networkanalyzer;

import android.os.Bundle;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;

/**
 * Tells that the internet repair is done; its button closes it.
 */
public class HealthCheckCompleteActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This screen needs none of the shared objects, so nothing is injected.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_check_complete);
		findViewById(R.id.health_check_complete_done).setOnClickListener(new HealthCheckCompleteClickListener(this));
	}
}
