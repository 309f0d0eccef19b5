/*
 * Supplies a Boolean by calling TripDetailViewModel_HiltModules.KeyModule.provide() on every
 * get(). create() returns one shared instance, held in a nested class that is loaded only when
 * first used.
 */
package com.qualevio.armada.ui.screens.detail;

import dagger.internal.Factory;

public final class TripDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
