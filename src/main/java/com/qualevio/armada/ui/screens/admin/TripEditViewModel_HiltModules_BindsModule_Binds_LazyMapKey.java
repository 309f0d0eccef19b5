/*
 * Holds the fully qualified TripEditViewModel class name as the string key of its ViewModel map
 * binding.
 */
package com.qualevio.armada.ui.screens.admin;

public final class TripEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TripEditViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.admin.TripEditViewModel";
}
