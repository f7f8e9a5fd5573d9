/*
 * Static helpers that write each dependency of a HealthCheckActivity straight into its field, one
 * helper per field: the saving dialog, the health check dialog, the repository and the settings.
 * Nothing is checked; the value passed is assigned as is and replaces any earlier one.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.data.HealthCheckRepository;
import com.garnolix.networkanalyzer.dialog.HealthCheckDialog;
import com.garnolix.networkanalyzer.dialog.SavingDataDialog;

public final class HealthCheckActivityMembersInjector {
  public static void injectSavingDataDialog(HealthCheckActivity instance, SavingDataDialog savingDataDialog) {
    instance.savingDataDialog = savingDataDialog;
  }

  public static void injectHealthCheckDialog(HealthCheckActivity instance, HealthCheckDialog healthCheckDialog) {
    instance.healthCheckDialog = healthCheckDialog;
  }

  public static void injectHealthCheckRepository(HealthCheckActivity instance, HealthCheckRepository healthCheckRepository) {
    instance.healthCheckRepository = healthCheckRepository;
  }

  public static void injectSettings(HealthCheckActivity instance, AppSettings settings) {
    instance.settings = settings;
  }
}
