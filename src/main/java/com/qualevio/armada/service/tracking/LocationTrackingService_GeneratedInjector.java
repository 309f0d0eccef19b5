package com.qualevio.armada.service.tracking;

/**
 * Entry point used to set the tracking service's injected fields.
 */
public interface LocationTrackingService_GeneratedInjector {
  void injectLocationTrackingService(LocationTrackingService locationTrackingService);
}
