/*
 * Serves the key module's constant true through a Dagger factory; get() and provide() both
 * delegate to KeyModule.provide().
 */
package com.qualevio.armada.ui.screens.pic;

import dagger.internal.Factory;

public final class PicViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PicViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PicViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holds the single shared factory, built when the holder class is first initialised.
   */
  private static final class InstanceHolder {
    static final PicViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PicViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
