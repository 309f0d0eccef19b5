/*
 * Holds the fully qualified class name of SessionExpiredViewModel, matching the class key of its
 * binding.
 */
package com.qualevio.armada.ui.components;

public final class SessionExpiredViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SessionExpiredViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.components.SessionExpiredViewModel";
}
