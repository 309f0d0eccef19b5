/*
 * Holds the fully qualified TripCompletionDetailViewModel class name, used as the string key of
 * its key-set entry.
 */
package com.qualevio.armada.ui.screens.administration;

public final class TripCompletionDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TripCompletionDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.administration.TripCompletionDetailViewModel";
}
