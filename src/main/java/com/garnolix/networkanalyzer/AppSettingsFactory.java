package com.garnolix.networkanalyzer;

import android.content.Context;

/**
 * Builds a new AppSettings from the supplied context on every get().
 */
public final class AppSettingsFactory implements dagger.internal.Factory<AppSettings> {
  private final javax.inject.Provider<Context> contextProvider;

  public AppSettingsFactory(javax.inject.Provider<Context> contextProvider) {

    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    // No caching here; each call opens preferences afresh.
    return new AppSettings(contextProvider.get());
  }

  public static AppSettingsFactory create(javax.inject.Provider<Context> contextProvider) {
    return new AppSettingsFactory(contextProvider);
  }
}
