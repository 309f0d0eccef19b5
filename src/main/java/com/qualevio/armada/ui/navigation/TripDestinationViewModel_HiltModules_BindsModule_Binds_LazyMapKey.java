/*
 * Records, as a string, the class-name key of TripDestinationViewModel's binds map entry.
 */
package com.qualevio.armada.ui.navigation;

public final class TripDestinationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TripDestinationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.navigation.TripDestinationViewModel";
}
