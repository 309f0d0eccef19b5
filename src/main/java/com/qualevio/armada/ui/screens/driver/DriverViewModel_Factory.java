/*
 * Builds DriverViewModel instances for Dagger. create stores three providers, and get resolves the
 * API service, session DAO and trip lifecycle repository from them. It then hands all three to
 * newInstance, which calls the constructor.
 */
package com.qualevio.armada.ui.screens.driver;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DriverViewModel_Factory implements Factory<DriverViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<TripLifecycleRepository> lifecycleRepositoryProvider;

  private DriverViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.lifecycleRepositoryProvider = lifecycleRepositoryProvider;
  }

  @Override
  public DriverViewModel get() {
    // Each call asks every provider again, in constructor argument order. Whether the dependencies
    // are shared or fresh is decided by their own bindings, not by this factory.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get(), lifecycleRepositoryProvider.get());
  }

  public static DriverViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider) {
    return new DriverViewModel_Factory(apiServiceProvider, userSessionDaoProvider, lifecycleRepositoryProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold the three dependencies.
   */
  public static DriverViewModel newInstance(ArmadaApiService apiService,
      UserSessionDao userSessionDao, TripLifecycleRepository lifecycleRepository) {
    return new DriverViewModel(apiService, userSessionDao, lifecycleRepository);
  }
}
