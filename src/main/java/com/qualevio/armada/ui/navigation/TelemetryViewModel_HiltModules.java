/*
 * Registers TelemetryViewModel with Hilt's view-model lookup through two map entries keyed by its
 * class. The view-model component gets an entry binding the class as a ViewModel, and the
 * activity-retained component gets a boolean entry that puts the class key into Hilt's key set.
 * The outer class is only a holder and cannot be instantiated.
 */
package com.qualevio.armada.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TelemetryViewModel_HiltModules {
  private TelemetryViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TelemetryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TelemetryViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TelemetryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
