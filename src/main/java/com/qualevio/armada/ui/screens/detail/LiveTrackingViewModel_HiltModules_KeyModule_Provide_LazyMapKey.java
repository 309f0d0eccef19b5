package com.qualevio.armada.ui.screens.detail;

public final class LiveTrackingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same key string as the binds entry. The two must stay equal.
   */
  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.detail.LiveTrackingViewModel";

  // Keeps a reference to the ViewModel type.
  static LiveTrackingViewModel keepFieldType;
}
