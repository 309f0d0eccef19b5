/*
 * Holds the view model's class name string used as its lazy map key.
 */
package com.qualevio.armada.ui.screens.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.login.LoginViewModel";
}
