/*
 * Holds the fully qualified class name of SessionExpiredViewModel, matching the class key of its
 * key-set entry.
 */
package com.qualevio.armada.ui.components;

public final class SessionExpiredViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SessionExpiredViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.components.SessionExpiredViewModel";
}
