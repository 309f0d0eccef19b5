/*
 * Supplies the key-set entry for LiveTrackingViewModel as a Dagger Factory of Boolean by
 * delegating to KeyModule.provide.
 */
package com.qualevio.armada.ui.screens.detail;

import dagger.internal.Factory;

public final class LiveTrackingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveTrackingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveTrackingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on the first create call, so one stateless instance is built lazily and shared;
   * the JVM runs class initialization once, even under concurrent first calls.
   */
  private static final class InstanceHolder {
    static final LiveTrackingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveTrackingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
