package com.qualevio.armada.ui.screens.dashboard;

public final class DashboardSummaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same key string as the binds entry. The two must stay equal.
   */
  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel";

  // Keeps a reference to the ViewModel type.
  static DashboardSummaryViewModel keepFieldType;
}
