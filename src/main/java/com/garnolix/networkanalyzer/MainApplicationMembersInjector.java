/*
 * Static helpers that assign the data repository and the settings straight into MainApplication's
 * fields, replacing any earlier value without checks.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.data.DataRepository;

public final class MainApplicationMembersInjector {
  public static void injectDataRepository(MainApplication instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectSettings(MainApplication instance, AppSettings settings) {
    instance.settings = settings;
  }
}
