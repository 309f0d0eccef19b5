/*
 * Registers TripEditViewModel for Hilt view-model lookup. KeyModule, installed in the
 * activity-retained component, adds the class to the key set of known view models; BindsModule, in
 * the view-model component, binds TripEditViewModel into the ViewModel map under the same class
 * key, which lets it be built on request.
 */
package com.qualevio.armada.ui.screens.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TripEditViewModel_HiltModules {
  private TripEditViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TripEditViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TripEditViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TripEditViewModel vm);
  }
}
