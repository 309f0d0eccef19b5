/*
 * Gives Dagger the KeyModule entry value for TripCompletionDetailViewModel. create returns the
 * single instance kept in InstanceHolder rather than a new factory, and get boxes the result of
 * provide, which forwards to KeyModule.provide and so always yields true.
 */
package com.qualevio.armada.ui.screens.administration;

import dagger.internal.Factory;

public final class TripCompletionDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripCompletionDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripCompletionDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripCompletionDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripCompletionDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
