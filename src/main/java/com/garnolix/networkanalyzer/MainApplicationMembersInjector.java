package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.data.DataRepository;

/**
 * Field-injection helpers for the application; each one only assigns the given dependency.
 */
public final class MainApplicationMembersInjector {
  public static void injectMainDependency(MainApplication instance, DataRepository mainDependency) {
    instance.dataRepository = mainDependency;
  }

  public static void injectSecondaryDependency(MainApplication instance, AppSettings secondaryDependency) {
    instance.settings = secondaryDependency;
  }
}
