/*
 * String form of PicViewModel's class key for the binds map entry.
 */
package com.qualevio.armada.ui.screens.pic;

public final class PicViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PicViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.pic.PicViewModel";
}
