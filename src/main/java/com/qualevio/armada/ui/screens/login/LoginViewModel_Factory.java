/*
 * Builds LoginViewModel for Dagger. create stores the API service and session DAO providers, and
 * get resolves both and passes them to newInstance, which calls the constructor.
 */
package com.qualevio.armada.ui.screens.login;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private LoginViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public LoginViewModel get() {
    // Both providers are asked on every call, API service first, so sharing depends on their own
    // bindings.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new LoginViewModel_Factory(apiServiceProvider, userSessionDaoProvider);
  }

  /**
   * Static path for callers already holding both dependencies, skipping the providers.
   */
  public static LoginViewModel newInstance(ArmadaApiService apiService,
      UserSessionDao userSessionDao) {
    return new LoginViewModel(apiService, userSessionDao);
  }
}
