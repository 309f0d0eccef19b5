/*
 * Exposes KeyModule.provide as a Factory<Boolean>. get and the static provide both delegate to it,
 * and create returns one shared instance held in a lazily loaded nested class.
 */
package com.qualevio.armada.ui.navigation;

import dagger.internal.Factory;

public final class TelemetryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TelemetryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TelemetryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TelemetryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TelemetryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
