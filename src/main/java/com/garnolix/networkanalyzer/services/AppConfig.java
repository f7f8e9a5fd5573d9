package com.garnolix.networkanalyzer.services;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnolix.networkanalyzer.AppSettings;

import org.json.JSONObject;

/**
 * The client config that the splash screen stored; a feature is off while no config is stored.
 */
public class AppConfig {
	final AppSettings settings;

	public AppConfig(AppSettings settings) {
		this.settings = settings;
	}

	boolean isEnabled(String name) {
		JSONObject config = settings.getClientConfig();
		// optBoolean answers false for a missing key, so a feature the config does not name stays
		// off.
		return config != null && config.optBoolean(name);
	}

	public boolean isSelfHelpEnabled() {
		return isEnabled("selfHelpEnabled");
	}

	public boolean isSpeedtestEnabled() {
		return isEnabled("speedtestEnabled");
	}

	public boolean isInternetRepairEnabled() {
		return isEnabled("internetRepairEnabled");
	}

	/**
	 * Colours the buttons in the group with the config's accent colour, if it has one.
	 */
	public void applyStyle(ViewGroup group) {
		JSONObject config = settings.getClientConfig();
		// A missing config or accent gives an empty string, which leaves the buttons unchanged.
		String accent = config == null ? "" : config.optString("accentColor");
		if (accent.isEmpty()) return;
		// Nested groups are walked recursively, so buttons at any depth get the colour.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// parseColor throws IllegalArgumentException for text it cannot read as a colour.
			if (child instanceof Button) ((Button) child).setTextColor(Color.parseColor(accent));
			else if (child instanceof ViewGroup) applyStyle((ViewGroup) child);
		}
	}
}
