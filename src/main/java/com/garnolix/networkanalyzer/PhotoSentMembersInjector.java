/*
 * Static setters that assign the tracker, navigator, config and settings to a PhotoSentActivity.
 * They only assign fields, so they must run before the activity uses any of them.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Navigator;
import com.garnolix.networkanalyzer.services.Tracker;

public final class PhotoSentMembersInjector {
  public static void injectTracker(PhotoSentActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectNavigator(PhotoSentActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectConfig(PhotoSentActivity instance, AppConfig config) {
    instance.config = config;
  }

  public static void injectSettings(PhotoSentActivity instance, AppSettings settings) {
    instance.settings = settings;
  }
}
