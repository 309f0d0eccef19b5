/*
 * Supplies the key-set entry's class key as a string equal to ManagerDashboardViewModel's fully
 * qualified name.
 */
package com.qualevio.armada.ui.screens.manager;

public final class ManagerDashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ManagerDashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.manager.ManagerDashboardViewModel";
}
