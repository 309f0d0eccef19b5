/*
 * Registers ManagerDashboardViewModel with Hilt's view-model lookup through two Dagger modules
 * keyed by the same class; private constructors keep the holder and modules from being
 * instantiated from outside.
 */
package com.qualevio.armada.ui.screens.manager;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ManagerDashboardViewModel_HiltModules {
  private ManagerDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected instance, typed as ViewModel, to the per-view-model map under its class
     * key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ManagerDashboardViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ManagerDashboardViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key in this set matters; the value is a constant true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ManagerDashboardViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
