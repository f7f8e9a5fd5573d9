/*
 * Static setters that give a SplashActivity its context, input method manager, tracker, navigator
 * and settings. Each only assigns a field, so all of them must run before the activity uses those
 * fields.
 */
package com.garnolix.networkanalyzer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.garnolix.networkanalyzer.services.Navigator;
import com.garnolix.networkanalyzer.services.Tracker;

public final class SplashMembersInjector {
  public static void injectContext(SplashActivity instance, Context context) {
    instance.context = context;
  }

  public static void injectInputMethodManager(SplashActivity instance, InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectTracker(SplashActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectNavigator(SplashActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectSettings(SplashActivity instance, AppSettings settings) {
    instance.settings = settings;
  }
}
