/*
 * Holds the fully qualified TripCompletionViewModel class name, the string key of its ViewModel
 * map binding.
 */
package com.qualevio.armada.ui.screens.administration;

public final class TripCompletionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TripCompletionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.administration.TripCompletionViewModel";
}
