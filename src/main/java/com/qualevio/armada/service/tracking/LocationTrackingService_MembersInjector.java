/*
 * Populates the liveLocationPublisher and trackingAssignments fields of a LocationTrackingService.
 * create only wraps the two providers; injectMembers resolves the publisher first and the
 * repository second, then assigns each through a static method that writes the field directly.
 */
package com.qualevio.armada.service.tracking;

import com.qualevio.armada.data.tracking.LiveLocationPublisher;
import com.qualevio.armada.data.tracking.TrackingAssignmentRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class LocationTrackingService_MembersInjector implements MembersInjector<LocationTrackingService> {
  private final Provider<LiveLocationPublisher> liveLocationPublisherProvider;

  private final Provider<TrackingAssignmentRepository> trackingAssignmentsProvider;

  private LocationTrackingService_MembersInjector(
      Provider<LiveLocationPublisher> liveLocationPublisherProvider,
      Provider<TrackingAssignmentRepository> trackingAssignmentsProvider) {
    this.liveLocationPublisherProvider = liveLocationPublisherProvider;
    this.trackingAssignmentsProvider = trackingAssignmentsProvider;
  }

  @Override
  public void injectMembers(LocationTrackingService instance) {
    // Providers are resolved here rather than in create, so building the injector does not
    // construct either dependency.
    injectLiveLocationPublisher(instance, liveLocationPublisherProvider.get());
    injectTrackingAssignments(instance, trackingAssignmentsProvider.get());
  }

  public static MembersInjector<LocationTrackingService> create(
      Provider<LiveLocationPublisher> liveLocationPublisherProvider,
      Provider<TrackingAssignmentRepository> trackingAssignmentsProvider) {
    return new LocationTrackingService_MembersInjector(liveLocationPublisherProvider, trackingAssignmentsProvider);
  }

  public static void injectLiveLocationPublisher(LocationTrackingService instance,
      LiveLocationPublisher liveLocationPublisher) {
    // Assigns the package-visible field directly with no null check, so a null from the provider
    // is stored as is.
    instance.liveLocationPublisher = liveLocationPublisher;
  }

  public static void injectTrackingAssignments(LocationTrackingService instance,
      TrackingAssignmentRepository trackingAssignments) {
    // Overwrites any value already present, so calling injectMembers twice on one service replaces
    // both fields.
    instance.trackingAssignments = trackingAssignments;
  }
}
