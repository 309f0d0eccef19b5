/*
 * Builds AdminViewModel objects for dependency injection. create wraps four providers in a
 * factory; each get call then asks every provider for a value and passes the four values to
 * newInstance, which calls the AdminViewModel constructor. The factory keeps no instance of its
 * own, so every get returns a new view model, while whether the dependencies are shared is decided
 * by the providers passed in.
 */
package com.qualevio.armada.ui.screens.admin;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.remote.RouteCheckApi;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdminViewModel_Factory implements Factory<AdminViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<RouteCheckApi> routeCheckApiProvider;

  private final Provider<TripLifecycleRepository> lifecycleRepoProvider;

  /**
   * Private, so factories are made only through create.
   */
  private AdminViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider, Provider<RouteCheckApi> routeCheckApiProvider,
      Provider<TripLifecycleRepository> lifecycleRepoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.routeCheckApiProvider = routeCheckApiProvider;
    this.lifecycleRepoProvider = lifecycleRepoProvider;
  }

  @Override
  public AdminViewModel get() {
    // Providers are read in constructor order (API service, session DAO, route-check API,
    // lifecycle repository), matching the parameters of newInstance.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get(), routeCheckApiProvider.get(), lifecycleRepoProvider.get());
  }

  public static AdminViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider, Provider<RouteCheckApi> routeCheckApiProvider,
      Provider<TripLifecycleRepository> lifecycleRepoProvider) {
    return new AdminViewModel_Factory(apiServiceProvider, userSessionDaoProvider, routeCheckApiProvider, lifecycleRepoProvider);
  }

  public static AdminViewModel newInstance(ArmadaApiService apiService,
      UserSessionDao userSessionDao, RouteCheckApi routeCheckApi,
      TripLifecycleRepository lifecycleRepo) {
    return new AdminViewModel(apiService, userSessionDao, routeCheckApi, lifecycleRepo);
  }
}
