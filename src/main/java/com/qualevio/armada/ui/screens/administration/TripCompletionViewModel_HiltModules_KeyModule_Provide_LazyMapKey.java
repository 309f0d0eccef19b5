/*
 * Holds the fully qualified TripCompletionViewModel class name, the string key of its key-set
 * entry.
 */
package com.qualevio.armada.ui.screens.administration;

public final class TripCompletionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TripCompletionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.administration.TripCompletionViewModel";
}
