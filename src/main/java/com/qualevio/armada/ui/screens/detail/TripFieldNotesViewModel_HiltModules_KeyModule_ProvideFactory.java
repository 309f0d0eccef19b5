/*
 * Supplies the key-set entry for TripFieldNotesViewModel as a Dagger Factory of Boolean by
 * delegating to KeyModule.provide.
 */
package com.qualevio.armada.ui.screens.detail;

import dagger.internal.Factory;

public final class TripFieldNotesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripFieldNotesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripFieldNotesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on the first create call, so one stateless instance is built lazily and shared;
   * the JVM runs class initialization once, even under concurrent first calls.
   */
  private static final class InstanceHolder {
    static final TripFieldNotesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripFieldNotesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
