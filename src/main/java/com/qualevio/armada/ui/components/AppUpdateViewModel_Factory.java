/*
 * Builds AppUpdateViewModel instances from three providers: the API service, the update notifier
 * and the dismissed-update store. get() resolves all three on every call and passes them to
 * newInstance, so each call yields a new view model rather than a cached one.
 */
package com.qualevio.armada.ui.components;

import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.update.AppUpdateNotifier;
import com.qualevio.armada.data.update.DismissedUpdateStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<ArmadaApiService> apiProvider;

  private final Provider<AppUpdateNotifier> notifierProvider;

  private final Provider<DismissedUpdateStore> dismissedStoreProvider;

  private AppUpdateViewModel_Factory(Provider<ArmadaApiService> apiProvider,
      Provider<AppUpdateNotifier> notifierProvider,
      Provider<DismissedUpdateStore> dismissedStoreProvider) {
    this.apiProvider = apiProvider;
    this.notifierProvider = notifierProvider;
    this.dismissedStoreProvider = dismissedStoreProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    // The argument order must match the AppUpdateViewModel constructor's parameter order of api,
    // notifier, then dismissedStore.
    return newInstance(apiProvider.get(), notifierProvider.get(), dismissedStoreProvider.get());
  }

  public static AppUpdateViewModel_Factory create(Provider<ArmadaApiService> apiProvider,
      Provider<AppUpdateNotifier> notifierProvider,
      Provider<DismissedUpdateStore> dismissedStoreProvider) {
    return new AppUpdateViewModel_Factory(apiProvider, notifierProvider, dismissedStoreProvider);
  }

  /**
   * Static so callers that already hold the three dependencies can build a view model without
   * wrapping them in providers.
   */
  public static AppUpdateViewModel newInstance(ArmadaApiService api, AppUpdateNotifier notifier,
      DismissedUpdateStore dismissedStore) {
    return new AppUpdateViewModel(api, notifier, dismissedStore);
  }
}
