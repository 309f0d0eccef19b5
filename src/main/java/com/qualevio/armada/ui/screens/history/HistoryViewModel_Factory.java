/*
 * Builds HistoryViewModel instances for Dagger. create stores three providers, and get resolves
 * the API service, session DAO and trip lifecycle repository from them. It then hands all three to
 * newInstance, which calls the constructor.
 */
package com.qualevio.armada.ui.screens.history;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<TripLifecycleRepository> lifecycleRepositoryProvider;

  private HistoryViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.lifecycleRepositoryProvider = lifecycleRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Each call asks every provider again, in constructor argument order. Whether the dependencies
    // are shared or fresh is decided by their own bindings, not by this factory.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get(), lifecycleRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider) {
    return new HistoryViewModel_Factory(apiServiceProvider, userSessionDaoProvider, lifecycleRepositoryProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold all three dependencies.
   */
  public static HistoryViewModel newInstance(ArmadaApiService apiService,
      UserSessionDao userSessionDao, TripLifecycleRepository lifecycleRepository) {
    return new HistoryViewModel(apiService, userSessionDao, lifecycleRepository);
  }
}
