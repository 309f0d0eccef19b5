/*
 * Supplies an AppTelemetry on request: get() pulls a Context from the held provider and hands it
 * to the static provideAppTelemetry, which delegates to TelemetryModule.INSTANCE and rejects a
 * null result.
 */
package com.qualevio.armada.di;

import android.content.Context;

import com.qualevio.armada.data.telemetry.AppTelemetry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TelemetryModule_ProvideAppTelemetryFactory implements Factory<AppTelemetry> {
  private final Provider<Context> contextProvider;

  private TelemetryModule_ProvideAppTelemetryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppTelemetry get() {
    return provideAppTelemetry(contextProvider.get());
  }

  public static TelemetryModule_ProvideAppTelemetryFactory create(
      Provider<Context> contextProvider) {
    return new TelemetryModule_ProvideAppTelemetryFactory(contextProvider);
  }

  public static AppTelemetry provideAppTelemetry(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a null telemetry
    // object never reaches any injection site.
    return Preconditions.checkNotNullFromProvides(TelemetryModule.INSTANCE.provideAppTelemetry(context));
  }
}
