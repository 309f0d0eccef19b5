/*
 * Records the fully qualified AdminViewModel class name as the string key for its ViewModel map
 * binding.
 */
package com.qualevio.armada.ui.screens.admin;

public final class AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.admin.AdminViewModel";
}
