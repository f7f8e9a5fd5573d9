/*
 * Each getter reads a boolean resource through the held context on every call, nothing cached, so
 * the values follow the resources in effect at call time.
 */
package com.garnolix.networkanalyzer.services;

import android.content.Context;

import com.garnolix.iplan.R;

/**
 * The app's own flags, from its resources.
 */
public class Config {
	final Context context;

	public Config(Context context) {
		this.context = context;
	}

	public boolean isIntroDisabled() {
		return context.getResources().getBoolean(R.bool.intro_disabled);
	}

	public boolean isAutoStart() {
		return context.getResources().getBoolean(R.bool.auto_start);
	}

	public boolean isSpeedTestDisabled() {
		return context.getResources().getBoolean(R.bool.speed_test_disabled);
	}
}
