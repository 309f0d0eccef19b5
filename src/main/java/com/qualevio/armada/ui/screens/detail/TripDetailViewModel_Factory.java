/*
 * Builds TripDetailViewModel instances for Dagger from five providers: the API service, the POD
 * and inspection draft stores, the trip lifecycle repository and the user session DAO. create
 * stores the providers, get resolves each one and passes the results to newInstance, which calls
 * the constructor directly.
 */
package com.qualevio.armada.ui.screens.detail;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.pod.InspectionDraftStore;
import com.qualevio.armada.data.pod.PodDraftStore;
import com.qualevio.armada.data.remote.ArmadaApiService;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripDetailViewModel_Factory implements Factory<TripDetailViewModel> {
  /**
   * There is one provider per constructor argument, held as providers so dependencies are resolved
   * at each get rather than when the factory is created.
   */
  private final Provider<ArmadaApiService> apiServiceProvider;

  private final Provider<PodDraftStore> podDraftStoreProvider;

  private final Provider<InspectionDraftStore> inspectionDraftStoreProvider;

  private final Provider<TripLifecycleRepository> lifecycleRepositoryProvider;

  private final Provider<UserSessionDao> userSessionDaoProvider;

  private TripDetailViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider,
      Provider<PodDraftStore> podDraftStoreProvider,
      Provider<InspectionDraftStore> inspectionDraftStoreProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.podDraftStoreProvider = podDraftStoreProvider;
    this.inspectionDraftStoreProvider = inspectionDraftStoreProvider;
    this.lifecycleRepositoryProvider = lifecycleRepositoryProvider;
    this.userSessionDaoProvider = userSessionDaoProvider;
  }

  @Override
  public TripDetailViewModel get() {
    // Providers are queried left to right in constructor order, one get each per ViewModel; if one
    // throws, no ViewModel is built and the providers after it are not queried.
    return newInstance(apiServiceProvider.get(), podDraftStoreProvider.get(), inspectionDraftStoreProvider.get(), lifecycleRepositoryProvider.get(), userSessionDaoProvider.get());
  }

  public static TripDetailViewModel_Factory create(Provider<ArmadaApiService> apiServiceProvider,
      Provider<PodDraftStore> podDraftStoreProvider,
      Provider<InspectionDraftStore> inspectionDraftStoreProvider,
      Provider<TripLifecycleRepository> lifecycleRepositoryProvider,
      Provider<UserSessionDao> userSessionDaoProvider) {
    return new TripDetailViewModel_Factory(apiServiceProvider, podDraftStoreProvider, inspectionDraftStoreProvider, lifecycleRepositoryProvider, userSessionDaoProvider);
  }

  /**
   * Takes already-resolved dependencies, so a caller can build a TripDetailViewModel without any
   * providers; argument order must match the constructor.
   */
  public static TripDetailViewModel newInstance(ArmadaApiService apiService,
      PodDraftStore podDraftStore, InspectionDraftStore inspectionDraftStore,
      TripLifecycleRepository lifecycleRepository, UserSessionDao userSessionDao) {
    return new TripDetailViewModel(apiService, podDraftStore, inspectionDraftStore, lifecycleRepository, userSessionDao);
  }
}
