/*
 * Creates ProfileViewModel instances from a user session DAO and an API service. On every get(),
 * both are resolved from the stored providers in that order and handed to newInstance.
 */
package com.qualevio.armada.ui.screens.profile;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserSessionDao> userSessionDaoProvider;

  private final Provider<ArmadaApiService> apiServiceProvider;

  private ProfileViewModel_Factory(Provider<UserSessionDao> userSessionDaoProvider,
      Provider<ArmadaApiService> apiServiceProvider) {
    this.userSessionDaoProvider = userSessionDaoProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(userSessionDaoProvider.get(), apiServiceProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserSessionDao> userSessionDaoProvider,
      Provider<ArmadaApiService> apiServiceProvider) {
    // create() performs no resolution; the providers are only read once get() runs.
    return new ProfileViewModel_Factory(userSessionDaoProvider, apiServiceProvider);
  }

  /**
   * Called by get(), and usable on its own with dependencies that are already resolved; it adds
   * nothing beyond the constructor call.
   */
  public static ProfileViewModel newInstance(UserSessionDao userSessionDao,
      ArmadaApiService apiService) {
    return new ProfileViewModel(userSessionDao, apiService);
  }
}
