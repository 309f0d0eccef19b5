/*
 * Wraps KeyModule.provide as a Dagger factory that always yields true, through one shared
 * instance.
 */
package com.qualevio.armada.ui.screens.driver;

import dagger.internal.Factory;

public final class DriverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DriverViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create call, which builds the single instance
   * once.
   */
  private static final class InstanceHolder {
    static final DriverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
