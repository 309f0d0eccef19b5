/*
 * Holds SplashViewModel's class name as a string key for the binds-module map entry.
 */
package com.qualevio.armada.ui.screens.splash;

public final class SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.splash.SplashViewModel";

  static SplashViewModel keepFieldType;
}
