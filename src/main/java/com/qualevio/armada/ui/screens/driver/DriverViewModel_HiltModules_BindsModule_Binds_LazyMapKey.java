/*
 * Holds the view model's class name string used as its lazy map key.
 */
package com.qualevio.armada.ui.screens.driver;

public final class DriverViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DriverViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.driver.DriverViewModel";
}
