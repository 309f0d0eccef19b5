/*
 * Holds the fully qualified class name of AppUpdateViewModel, matching the class key of its
 * key-set entry.
 */
package com.qualevio.armada.ui.components;

public final class AppUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.components.AppUpdateViewModel";
}
