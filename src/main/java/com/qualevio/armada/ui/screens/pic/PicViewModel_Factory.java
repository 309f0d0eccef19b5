/*
 * Creates PicViewModel instances from an API service and a user session DAO. get() fetches one of
 * each from the stored providers and passes them to newInstance, which calls the constructor
 * directly.
 */
package com.qualevio.armada.ui.screens.pic;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PicViewModel_Factory implements Factory<PicViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private PicViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public PicViewModel get() {
    // Both providers are read on each get(), so each new PicViewModel receives whatever instances
    // the bindings hand out at that moment.
    return newInstance(apiServiceProvider.get(), userSessionDaoProvider.get());
  }

  public static PicViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new PicViewModel_Factory(apiServiceProvider, userSessionDaoProvider);
  }

  public static PicViewModel newInstance(ArmadaApiService apiService, UserSessionDao userSessionDao) {
    return new PicViewModel(apiService, userSessionDao);
  }
}
