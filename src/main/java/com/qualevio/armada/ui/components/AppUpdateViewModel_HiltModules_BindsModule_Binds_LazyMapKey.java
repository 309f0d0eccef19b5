/*
 * Holds the fully qualified class name of AppUpdateViewModel, matching the class key of its
 * binding.
 */
package com.qualevio.armada.ui.components;

public final class AppUpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.components.AppUpdateViewModel";
}
