/*
 * Creates SplashViewModel instances for dependency injection: each get() call asks the stored
 * provider for a UserSessionDao and hands it to newInstance, so every call yields a new view
 * model.
 */
package com.qualevio.armada.ui.screens.splash;

import com.qualevio.armada.data.local.UserSessionDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<UserSessionDao> userSessionDaoProvider;

  private SplashViewModel_Factory(Provider<UserSessionDao> userSessionDaoProvider) {
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public SplashViewModel get() {
    // The provider is asked on every call, so whether view models share one DAO depends on that
    // binding's scope.
    return newInstance(userSessionDaoProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<UserSessionDao> userSessionDaoProvider) {
    return new SplashViewModel_Factory(userSessionDaoProvider);
  }

  public static SplashViewModel newInstance(UserSessionDao userSessionDao) {
    return new SplashViewModel(userSessionDao);
  }
}
