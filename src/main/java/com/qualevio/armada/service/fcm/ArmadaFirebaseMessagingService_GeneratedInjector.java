/*
 * Declares the single hook that injects dependencies into an ArmadaFirebaseMessagingService
 * instance.
 */
package com.qualevio.armada.service.fcm;

public interface ArmadaFirebaseMessagingService_GeneratedInjector {
  void injectArmadaFirebaseMessagingService(
      ArmadaFirebaseMessagingService armadaFirebaseMessagingService);
}
