/*
 * Class key for the binds entry, spelled as ProfileViewModel's fully qualified name.
 */
package com.qualevio.armada.ui.screens.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.profile.ProfileViewModel";
}
