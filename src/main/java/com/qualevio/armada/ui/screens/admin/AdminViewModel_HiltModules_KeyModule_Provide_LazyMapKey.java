/*
 * Records the fully qualified AdminViewModel class name as the string key for its key-set entry.
 */
package com.qualevio.armada.ui.screens.admin;

public final class AdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AdminViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.admin.AdminViewModel";
}
