/*
 * Builds SharedPrefsRunningListPrefs from an Android Context. get() asks the stored provider for a
 * Context on each call and passes it to newInstance. Because the constructor is private, create()
 * is the only way to obtain a factory.
 */
package com.qualevio.armada.ui.screens.manager;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SharedPrefsRunningListPrefs_Factory implements Factory<SharedPrefsRunningListPrefs> {
  private final Provider<Context> contextProvider;

  private SharedPrefsRunningListPrefs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPrefsRunningListPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static SharedPrefsRunningListPrefs_Factory create(Provider<Context> contextProvider) {
    return new SharedPrefsRunningListPrefs_Factory(contextProvider);
  }

  public static SharedPrefsRunningListPrefs newInstance(Context context) {
    return new SharedPrefsRunningListPrefs(context);
  }
}
