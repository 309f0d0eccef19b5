/*
 * Supplies NotificationViewModel instances wired to an API service, a user session DAO and a trip
 * destination resolver. On every call, get() resolves the three providers in that order and passes
 * the results to newInstance, which forwards them by position to the constructor. create() only
 * captures the providers, so nothing is resolved until get() runs.
 */
package com.qualevio.armada.ui.screens.notifications;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.ui.navigation.TripDestinationResolver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<TripDestinationResolver> destinationResolverProvider;

  private NotificationViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripDestinationResolver> destinationResolverProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.destinationResolverProvider = destinationResolverProvider;
  }

  @Override
  public NotificationViewModel get() {
    // Arguments must follow newInstance's parameter order; since the three types differ, a
    // mismatch fails to compile rather than passing the wrong dependency.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get(), destinationResolverProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<TripDestinationResolver> destinationResolverProvider) {
    return new NotificationViewModel_Factory(apiServiceProvider, userSessionDaoProvider, destinationResolverProvider);
  }

  public static NotificationViewModel newInstance(ArmadaApiService apiService,
      UserSessionDao userSessionDao, TripDestinationResolver destinationResolver) {
    return new NotificationViewModel(apiService, userSessionDao, destinationResolver);
  }
}
