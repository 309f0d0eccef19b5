/*
 * Produces ManagerDashboardViewModel objects: get() reads a RunningListPrefs from the stored
 * provider and forwards it to newInstance, which calls the constructor.
 */
package com.qualevio.armada.ui.screens.manager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ManagerDashboardViewModel_Factory implements Factory<ManagerDashboardViewModel> {
  private final Provider<RunningListPrefs> prefsProvider;

  private ManagerDashboardViewModel_Factory(Provider<RunningListPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ManagerDashboardViewModel get() {
    // The provider is queried on every get(), so whether instances share one RunningListPrefs
    // depends on how that type is bound.
    return newInstance(prefsProvider.get());
  }

  public static ManagerDashboardViewModel_Factory create(Provider<RunningListPrefs> prefsProvider) {
    return new ManagerDashboardViewModel_Factory(prefsProvider);
  }

  public static ManagerDashboardViewModel newInstance(RunningListPrefs prefs) {
    return new ManagerDashboardViewModel(prefs);
  }
}
