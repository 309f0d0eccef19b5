/*
 * Declares the one method a component uses to fill an ArmadaApp instance.
 */
package com.qualevio.armada;

public interface ArmadaApp_GeneratedInjector {
  void injectArmadaApp(ArmadaApp armadaApp);
}
