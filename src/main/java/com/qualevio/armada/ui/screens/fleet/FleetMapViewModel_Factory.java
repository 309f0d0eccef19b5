/*
 * Builds FleetMapViewModel for Dagger from a single live-location repository provider. create
 * stores the provider, and get resolves it and passes the repository to newInstance.
 */
package com.qualevio.armada.ui.screens.fleet;

import com.qualevio.armada.data.tracking.LiveLocationRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FleetMapViewModel_Factory implements Factory<FleetMapViewModel> {
  private final Provider<LiveLocationRepository> repositoryProvider;

  private FleetMapViewModel_Factory(Provider<LiveLocationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FleetMapViewModel get() {
    // Each call asks the provider again, so sharing is decided by the repository's own binding.
    return newInstance(repositoryProvider.get());
  }

  public static FleetMapViewModel_Factory create(
      Provider<LiveLocationRepository> repositoryProvider) {
    return new FleetMapViewModel_Factory(repositoryProvider);
  }

  public static FleetMapViewModel newInstance(LiveLocationRepository repository) {
    return new FleetMapViewModel(repository);
  }
}
