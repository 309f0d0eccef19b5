/*
 * Records, as a string, the class-name key of TripRouteViewModel's key-set map entry.
 */
package com.qualevio.armada.ui.route;

public final class TripRouteViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TripRouteViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.route.TripRouteViewModel";
}
