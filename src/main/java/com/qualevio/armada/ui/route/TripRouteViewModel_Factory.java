/*
 * Supplies TripRouteViewModel objects built from two network dependencies, ArmadaApiService and
 * TripRouteApi. create stores one provider for each. Each get asks both providers for a value, API
 * service first, and hands them to newInstance, which calls the constructor with the same argument
 * order.
 */
package com.qualevio.armada.ui.route;

import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.remote.TripRouteApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripRouteViewModel_Factory implements Factory<TripRouteViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<TripRouteApi> routeApiProvider;

  private TripRouteViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<TripRouteApi> routeApiProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.routeApiProvider = routeApiProvider;
  }

  @Override
  public TripRouteViewModel get() {
    // A new view model is built on each call; nothing is cached here.
    return newInstance(apiServiceProvider.get(), routeApiProvider.get());
  }

  public static TripRouteViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<TripRouteApi> routeApiProvider) {
    return new TripRouteViewModel_Factory(apiServiceProvider, routeApiProvider);
  }

  public static TripRouteViewModel newInstance(ArmadaApiService apiService, TripRouteApi routeApi) {
    return new TripRouteViewModel(apiService, routeApi);
  }
}
