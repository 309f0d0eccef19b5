/*
 * Creates ChangePasswordViewModel instances. get() resolves the session DAO first and the API
 * service second, then newInstance passes them to the constructor in that order. create() wraps
 * both providers in a new factory.
 */
package com.qualevio.armada.ui.screens.profile;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChangePasswordViewModel_Factory implements Factory<ChangePasswordViewModel> {
  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<ArmadaApiService> apiServiceProvider;

  private ChangePasswordViewModel_Factory(Provider<UserSessionDao> userSessionDaoProvider,
      Provider<ArmadaApiService> apiServiceProvider) {
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ChangePasswordViewModel get() {
    // Parameter order here is DAO then API service, the reverse of the PicViewModel factory, so
    // copying call sites between them would not compile.
    return newInstance(userSessionDaoProvider.get(), apiServiceProvider.get());
  }

  public static ChangePasswordViewModel_Factory create(
      Provider<UserSessionDao> userSessionDaoProvider,
      Provider<ArmadaApiService> apiServiceProvider) {
    return new ChangePasswordViewModel_Factory(userSessionDaoProvider, apiServiceProvider);
  }

  public static ChangePasswordViewModel newInstance(UserSessionDao userSessionDao,
      ArmadaApiService apiService) {
    return new ChangePasswordViewModel(userSessionDao, apiService);
  }
}
