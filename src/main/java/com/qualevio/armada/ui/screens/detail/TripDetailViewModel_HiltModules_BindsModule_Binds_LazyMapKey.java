package com.qualevio.armada.ui.screens.detail;

public final class TripDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name. Update it on a rename or move.
   */
  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.detail.TripDetailViewModel";

  // Keeps a reference to the ViewModel type.
  static TripDetailViewModel keepFieldType;
}
