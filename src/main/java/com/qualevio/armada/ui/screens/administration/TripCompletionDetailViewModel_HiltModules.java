/*
 * Registers TripCompletionDetailViewModel for Hilt view-model lookup. KeyModule, installed in the
 * activity-retained component, adds the class to the key set of known view models; BindsModule,
 * installed in the view-model component, binds TripCompletionDetailViewModel as a ViewModel in the
 * map under the same class key.
 */
package com.qualevio.armada.ui.screens.administration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TripCompletionDetailViewModel_HiltModules {
  private TripCompletionDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TripCompletionDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is fixed at true; the entry is used through its class key.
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
    @LazyClassKey(TripCompletionDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TripCompletionDetailViewModel vm);
  }
}
