/*
 * Exposes KeyModule.provide for TripDestinationViewModel as a Factory<Boolean>. get and the static
 * provide both delegate to it, and create returns one shared instance held in a lazily loaded
 * nested class.
 */
package com.qualevio.armada.ui.navigation;

import dagger.internal.Factory;

public final class TripDestinationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripDestinationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripDestinationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripDestinationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripDestinationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
