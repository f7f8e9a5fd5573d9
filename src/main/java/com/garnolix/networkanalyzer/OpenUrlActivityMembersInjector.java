/*
 * Static setters that each assign one injected dependency to the matching OpenUrlActivity field.
 * They only assign, so the caller controls order and timing, and each must run before the activity
 * reads that field.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.services.Config;
import com.garnolix.networkanalyzer.services.Preferences;
import com.garnolix.networkanalyzer.services.RemoteSession;

public final class OpenUrlActivityMembersInjector {
	public static void injectTracker(OpenUrlActivity instance, RemoteSession tracker) {
		instance.tracker = tracker;
	}

	public static void injectPreferences(OpenUrlActivity instance, Preferences preferences) {
		instance.preferences = preferences;
	}

	public static void injectConfig(OpenUrlActivity instance, Config config) {
		instance.config = config;
	}

	public static void injectSettings(OpenUrlActivity instance, AppSettings settings) {
		instance.settings = settings;
	}
}
