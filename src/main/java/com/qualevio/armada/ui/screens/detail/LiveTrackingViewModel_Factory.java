/*
 * Builds LiveTrackingViewModel instances for Dagger: create wraps a Provider of
 * LiveLocationRepository, and each get call takes one repository from it and passes it to
 * newInstance, which runs the constructor directly.
 */
package com.qualevio.armada.ui.screens.detail;

import com.qualevio.armada.data.tracking.LiveLocationRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveTrackingViewModel_Factory implements Factory<LiveTrackingViewModel> {
  private final Provider<LiveLocationRepository> repositoryProvider;

  private LiveTrackingViewModel_Factory(Provider<LiveLocationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LiveTrackingViewModel get() {
    // The provider is queried on every get, so whether ViewModels share one repository depends on
    // how LiveLocationRepository is bound.
    return newInstance(repositoryProvider.get());
  }

  public static LiveTrackingViewModel_Factory create(
      Provider<LiveLocationRepository> repositoryProvider) {
    return new LiveTrackingViewModel_Factory(repositoryProvider);
  }

  public static LiveTrackingViewModel newInstance(LiveLocationRepository repository) {
    return new LiveTrackingViewModel(repository);
  }
}
