/*
 * Static setters that hand each dependency to the matching field of an AnalysisFragmentActivity.
 * They only assign, so they must run before the activity reads analytics, tracker, config or
 * settings.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.components.Analytics;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Tracker;

public final class AnalysisFragmentMembersInjector {
  public static void injectAnalytics(AnalysisFragmentActivity instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectTracker(AnalysisFragmentActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectConfig(AnalysisFragmentActivity instance, AppConfig config) {
    instance.config = config;
  }

  public static void injectSettings(AnalysisFragmentActivity instance, AppSettings settings) {
    instance.settings = settings;
  }
}
