/*
 * Builds TripDestinationResolver objects from two providers, one for the trip lifecycle repository
 * and one for the user session DAO. create stores both providers. Each get pulls one value from
 * each provider, repository first and then sessions, and passes them to newInstance, which calls
 * the constructor with the same argument order.
 */
package com.qualevio.armada.ui.navigation;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripDestinationResolver_Factory implements Factory<TripDestinationResolver> {
  private final Provider<TripLifecycleRepository> repositoryProvider;

  private final Provider<UserSessionDao> sessionsProvider;

  private TripDestinationResolver_Factory(Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionsProvider = sessionsProvider;
  }

  @Override
  public TripDestinationResolver get() {
    // Nothing is cached, so every call yields a new resolver.
    return newInstance(repositoryProvider.get(), sessionsProvider.get());
  }

  public static TripDestinationResolver_Factory create(
      Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider) {
    return new TripDestinationResolver_Factory(repositoryProvider, sessionsProvider);
  }

  public static TripDestinationResolver newInstance(TripLifecycleRepository repository,
      UserSessionDao sessions) {
    return new TripDestinationResolver(repository, sessions);
  }
}
