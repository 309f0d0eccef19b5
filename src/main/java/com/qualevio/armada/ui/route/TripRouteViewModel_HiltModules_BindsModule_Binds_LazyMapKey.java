/*
 * Records, as a string, the class-name key of TripRouteViewModel's binds map entry.
 */
package com.qualevio.armada.ui.route;

public final class TripRouteViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TripRouteViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.route.TripRouteViewModel";
}
