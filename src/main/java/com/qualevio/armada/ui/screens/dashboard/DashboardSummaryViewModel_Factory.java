/*
 * Builds DashboardSummaryViewModel instances for Dagger: create wraps a Provider of
 * ArmadaApiService, and each get call takes one service from that provider and passes it to
 * newInstance, which runs the constructor directly.
 */
package com.qualevio.armada.ui.screens.dashboard;

import com.qualevio.armada.data.remote.ArmadaApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DashboardSummaryViewModel_Factory implements Factory<DashboardSummaryViewModel> {
  private final Provider<ArmadaApiService> apiServiceProvider;

  private DashboardSummaryViewModel_Factory(Provider<ArmadaApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DashboardSummaryViewModel get() {
    // The provider is queried on every get, so whether two ViewModels share one service depends on
    // how ArmadaApiService is bound.
    return newInstance(apiServiceProvider.get());
  }

  public static DashboardSummaryViewModel_Factory create(
      Provider<ArmadaApiService> apiServiceProvider) {
    return new DashboardSummaryViewModel_Factory(apiServiceProvider);
  }

  public static DashboardSummaryViewModel newInstance(ArmadaApiService apiService) {
    return new DashboardSummaryViewModel(apiService);
  }
}
