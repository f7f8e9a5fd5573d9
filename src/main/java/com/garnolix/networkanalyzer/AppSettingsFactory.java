package com.garnolix.networkanalyzer;

import android.content.Context;

/**
 * Builds a new AppSettings from the supplied context on every get().
 */
public final class AppSettingsFactory implements d.a.b_2<AppSettings> {
  private final e.a.a_2<Context> contextProvider;

  public AppSettingsFactory(e.a.a_2<Context> contextProvider) {

    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    // No caching here; each call opens preferences afresh.
    return new AppSettings(contextProvider.get());
  }

  public static AppSettingsFactory create(e.a.a_2<Context> contextProvider) {
    return new AppSettingsFactory(contextProvider);
  }
}
