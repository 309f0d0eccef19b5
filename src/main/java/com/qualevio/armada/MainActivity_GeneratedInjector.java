/*
 * Declares the one method ActivityC uses to inject a MainActivity.
 */
package com.qualevio.armada;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
