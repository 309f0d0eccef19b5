/*
 * Records, as a string, the class-name key of TelemetryViewModel's key-set map entry.
 */
package com.qualevio.armada.ui.navigation;

public final class TelemetryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TelemetryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.navigation.TelemetryViewModel";
}
