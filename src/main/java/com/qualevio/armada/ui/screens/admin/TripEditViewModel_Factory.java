/*
 * Builds TripEditViewModel objects for dependency injection. create stores three providers, and
 * each get pulls one value from each, in the order lifecycle repository, API service, session DAO.
 * It then passes them to newInstance, which calls the TripEditViewModel constructor in that same
 * order. Nothing is cached in the factory, so each get produces a new view model.
 */
package com.qualevio.armada.ui.screens.admin;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripEditViewModel_Factory implements Factory<TripEditViewModel> {
  private final Provider<TripLifecycleRepository> lifecycleRepositoryProvider;

  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  /**
   * Private; callers obtain factories through create, which takes the providers in the same order
   * as these constructor parameters.
   */
  private TripEditViewModel_Factory(
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider,
      Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.lifecycleRepositoryProvider = lifecycleRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public TripEditViewModel get() {
    return newInstance(lifecycleRepositoryProvider.get(), apiServiceProvider.get(), userSessionDaoProvider.get());
  }

  public static TripEditViewModel_Factory create(
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider,
      Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new TripEditViewModel_Factory(lifecycleRepositoryProvider, apiServiceProvider, userSessionDaoProvider);
  }

  public static TripEditViewModel newInstance(TripLifecycleRepository lifecycleRepository,
      ArmadaApiService apiService, UserSessionDao userSessionDao) {
    return new TripEditViewModel(lifecycleRepository, apiService, userSessionDao);
  }
}
