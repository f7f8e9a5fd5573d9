/*
 * Static setters that assign the cannot-submit dialog, tracker, config and settings to a
 * PhotoPreviewActivity. They only assign fields, so they must run before the activity uses any of
 * them.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.components.CannotSubmitDialog;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Tracker;

public final class PhotoPreviewMembersInjector {
  public static void injectDialog(PhotoPreviewActivity instance, CannotSubmitDialog dialog) {
    instance.cannotSubmitDialog = dialog;
  }

  public static void injectTracker(PhotoPreviewActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectConfig(PhotoPreviewActivity instance, AppConfig config) {
    instance.config = config;
  }

  public static void injectSettings(PhotoPreviewActivity instance, AppSettings settings) {
    instance.settings = settings;
  }
}
