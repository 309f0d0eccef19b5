/*
 * Provides the true key-set entry for SessionExpiredViewModel; create returns one shared instance,
 * and get() boxes the value from KeyModule.provide().
 */
package com.qualevio.armada.ui.components;

import dagger.internal.Factory;

public final class SessionExpiredViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionExpiredViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionExpiredViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The shared factory is built once, when JVM class initialization first reaches InstanceHolder
   * through create.
   */
  private static final class InstanceHolder {
    static final SessionExpiredViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionExpiredViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
