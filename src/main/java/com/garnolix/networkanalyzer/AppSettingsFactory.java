package com.garnolix.networkanalyzer;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AppSettings from the Context the provider supplies, on each get call, so every call
 * returns a separate instance over the same preferences file.
 */
public final class AppSettingsFactory implements Factory<AppSettings> {
  private final Provider<Context> contextProvider;

  public AppSettingsFactory(Provider<Context> contextProvider) {

    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    return new AppSettings(contextProvider.get());
  }

  public static AppSettingsFactory create(Provider<Context> contextProvider) {
    return new AppSettingsFactory(contextProvider);
  }
}
