/*
 * Registers PicViewModel for Hilt's view-model creation with a binds module and a key module, and
 * both must use the same class key.
 */
package com.qualevio.armada.ui.screens.pic;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PicViewModel_HiltModules {
  private PicViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the PicViewModel instance as a ViewModel map entry inside ViewModelComponent.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PicViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PicViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class to the activity-retained key set; only the key's presence matters, not the
     * true value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PicViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
