/*
 * Fills the apiService and userSessionDao fields of an ArmadaFirebaseMessagingService.
 * injectMembers reads each provider once per call, API service first and DAO second, and writes
 * the values through the static inject methods, which other code can also call directly with
 * instances it already holds.
 */
package com.qualevio.armada.service.fcm;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArmadaFirebaseMessagingService_MembersInjector implements MembersInjector<ArmadaFirebaseMessagingService> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private ArmadaFirebaseMessagingService_MembersInjector(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public void injectMembers(ArmadaFirebaseMessagingService instance) {
    // Calling get() on each injection means every service instance receives whatever its provider
    // yields at that moment, whether shared or newly built.
    injectApiService(instance, apiServiceProvider.get());
    injectUserSessionDao(instance, userSessionDaoProvider.get());
  }

  public static MembersInjector<ArmadaFirebaseMessagingService> create(
      Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new ArmadaFirebaseMessagingService_MembersInjector(apiServiceProvider, userSessionDaoProvider);
  }

  public static void injectApiService(ArmadaFirebaseMessagingService instance,
      ArmadaApiService apiService) {
    // Writes the field directly, so apiService must be visible from this package; a null argument
    // is stored unchanged.
    instance.apiService = apiService;
  }

  public static void injectUserSessionDao(ArmadaFirebaseMessagingService instance,
      UserSessionDao userSessionDao) {
    instance.userSessionDao = userSessionDao;
  }
}
