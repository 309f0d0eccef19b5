/*
 * Fills MainActivity's API service and session DAO fields. Unlike ArmadaApp's injector, nothing is
 * deferred: injectMembers calls get on both providers each time it runs, then assigns the results
 * through the static setters, which can also be called on their own.
 */
package com.qualevio.armada;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private MainActivity_MembersInjector(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectUserSessionDao(instance, userSessionDaoProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new MainActivity_MembersInjector(apiServiceProvider, userSessionDaoProvider);
  }

  /**
   * Writes the field directly, so apiService and userSessionDao in MainActivity cannot be private.
   */
  public static void injectApiService(MainActivity instance, ArmadaApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectUserSessionDao(MainActivity instance,
      UserSessionDao userSessionDao) {
    instance.userSessionDao = userSessionDao;
  }
}
