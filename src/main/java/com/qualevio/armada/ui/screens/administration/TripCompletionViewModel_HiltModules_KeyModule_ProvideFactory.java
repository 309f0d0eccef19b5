/*
 * Gives Dagger the KeyModule entry value for TripCompletionViewModel. create returns the single
 * instance held lazily in InstanceHolder, and get boxes the result of provide, which forwards to
 * KeyModule.provide and so always yields true.
 */
package com.qualevio.armada.ui.screens.administration;

import dagger.internal.Factory;

public final class TripCompletionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripCompletionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripCompletionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripCompletionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripCompletionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
