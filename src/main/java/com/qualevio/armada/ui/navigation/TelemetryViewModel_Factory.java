/*
 * Supplies TelemetryViewModel objects to the Dagger graph. create stores an AppTelemetry provider,
 * and each get asks that provider for a value and hands it to newInstance, which calls the
 * constructor directly.
 */
package com.qualevio.armada.ui.navigation;

import com.qualevio.armada.data.telemetry.AppTelemetry;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TelemetryViewModel_Factory implements Factory<TelemetryViewModel> {
  private final Provider<AppTelemetry> telemetryProvider;

  private TelemetryViewModel_Factory(Provider<AppTelemetry> telemetryProvider) {
    this.telemetryProvider = telemetryProvider;
  }

  @Override
  public TelemetryViewModel get() {
    // Each call builds a new view model; no instance is cached here.
    return newInstance(telemetryProvider.get());
  }

  public static TelemetryViewModel_Factory create(Provider<AppTelemetry> telemetryProvider) {
    return new TelemetryViewModel_Factory(telemetryProvider);
  }

  public static TelemetryViewModel newInstance(AppTelemetry telemetry) {
    return new TelemetryViewModel(telemetry);
  }
}
