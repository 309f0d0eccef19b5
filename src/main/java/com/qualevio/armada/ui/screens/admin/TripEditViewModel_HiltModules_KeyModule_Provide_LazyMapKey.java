/*
 * Holds the fully qualified TripEditViewModel class name as the string key of its key-set entry.
 */
package com.qualevio.armada.ui.screens.admin;

public final class TripEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TripEditViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.admin.TripEditViewModel";
}
