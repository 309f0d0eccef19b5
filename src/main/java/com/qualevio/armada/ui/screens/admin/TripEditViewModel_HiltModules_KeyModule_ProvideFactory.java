/*
 * Hands Dagger the KeyModule entry value for TripEditViewModel. create returns a single shared
 * instance from InstanceHolder, and get boxes the result of provide, which forwards to
 * KeyModule.provide and therefore always returns true.
 */
package com.qualevio.armada.ui.screens.admin;

import dagger.internal.Factory;

public final class TripEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
