/*
 * Builds TripCompletionViewModel objects for dependency injection. create stores providers for the
 * lifecycle repository and the session DAO. Each get asks both for a value and passes them through
 * newInstance to the TripCompletionViewModel constructor, repository first. The factory holds no
 * view model, so every get returns a new one.
 */
package com.qualevio.armada.ui.screens.administration;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripCompletionViewModel_Factory implements Factory<TripCompletionViewModel> {
  private final Provider<TripLifecycleRepository> repositoryProvider;

  private final Provider<UserSessionDao> sessionsProvider;

  /**
   * Private; factories are obtained only through create.
   */
  private TripCompletionViewModel_Factory(Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionsProvider = sessionsProvider;
  }

  @Override
  public TripCompletionViewModel get() {
    return newInstance(repositoryProvider.get(), sessionsProvider.get());
  }

  public static TripCompletionViewModel_Factory create(
      Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider) {
    return new TripCompletionViewModel_Factory(repositoryProvider, sessionsProvider);
  }

  public static TripCompletionViewModel newInstance(TripLifecycleRepository repository,
      UserSessionDao sessions) {
    return new TripCompletionViewModel(repository, sessions);
  }
}
