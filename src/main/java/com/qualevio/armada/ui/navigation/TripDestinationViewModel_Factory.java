/*
 * Supplies TripDestinationViewModel objects. create keeps a provider of TripDestinationResolver,
 * and each get fetches a resolver from it and passes it to newInstance, which calls the
 * constructor.
 */
package com.qualevio.armada.ui.navigation;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripDestinationViewModel_Factory implements Factory<TripDestinationViewModel> {
  private final Provider<TripDestinationResolver> resolverProvider;

  private TripDestinationViewModel_Factory(Provider<TripDestinationResolver> resolverProvider) {
    this.resolverProvider = resolverProvider;
  }

  @Override
  public TripDestinationViewModel get() {
    // Every call builds a new view model; no instance is kept.
    return newInstance(resolverProvider.get());
  }

  public static TripDestinationViewModel_Factory create(
      Provider<TripDestinationResolver> resolverProvider) {
    return new TripDestinationViewModel_Factory(resolverProvider);
  }

  public static TripDestinationViewModel newInstance(TripDestinationResolver resolver) {
    return new TripDestinationViewModel(resolver);
  }
}
