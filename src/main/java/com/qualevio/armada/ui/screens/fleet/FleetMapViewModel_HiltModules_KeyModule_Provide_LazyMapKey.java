/*
 * Holds the view model's class name string used as its lazy map key.
 */
package com.qualevio.armada.ui.screens.fleet;

public final class FleetMapViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FleetMapViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.fleet.FleetMapViewModel";
}
