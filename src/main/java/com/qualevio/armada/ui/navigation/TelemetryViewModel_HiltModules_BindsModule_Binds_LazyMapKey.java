/*
 * Records, as a string, the class-name key of TelemetryViewModel's binds map entry.
 */
package com.qualevio.armada.ui.navigation;

public final class TelemetryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TelemetryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.navigation.TelemetryViewModel";
}
