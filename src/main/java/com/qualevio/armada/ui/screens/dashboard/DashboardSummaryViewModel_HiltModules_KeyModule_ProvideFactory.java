/*
 * Supplies the key-set entry for DashboardSummaryViewModel as a Dagger Factory of Boolean by
 * delegating to KeyModule.provide.
 */
package com.qualevio.armada.ui.screens.dashboard;

import dagger.internal.Factory;

public final class DashboardSummaryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DashboardSummaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DashboardSummaryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on the first create call, so one stateless instance is built lazily and shared;
   * the JVM runs class initialization once, even under concurrent first calls.
   */
  private static final class InstanceHolder {
    static final DashboardSummaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DashboardSummaryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
