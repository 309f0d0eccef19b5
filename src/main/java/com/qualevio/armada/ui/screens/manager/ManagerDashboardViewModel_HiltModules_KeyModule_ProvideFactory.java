/*
 * Wraps KeyModule's constant true as a Dagger factory whose get() and provide() both just delegate
 * to it.
 */
package com.qualevio.armada.ui.screens.manager;

import dagger.internal.Factory;

public final class ManagerDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ManagerDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ManagerDashboardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder gives one shared instance, created lazily and thread-safely by JVM class
   * initialisation on the first create().
   */
  private static final class InstanceHolder {
    static final ManagerDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ManagerDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
