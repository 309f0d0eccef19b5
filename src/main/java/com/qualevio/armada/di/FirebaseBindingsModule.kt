/*
 * Maps each tracking and Firebase interface to a concrete class, so consumers inject the interface
 * and Hilt builds the implementation from its own binding or @Inject constructor. @Binds adds no
 * wrapper, so callers get the implementation instance itself. Scope comes from the implementation,
 * not from this module. Two interfaces bound to the same class share one instance only if that
 * class is scoped.
 */
package com.qualevio.armada.di

import com.qualevio.armada.data.tracking.AuthoritativeTrackingAssignmentRepository
import com.qualevio.armada.data.tracking.FirebaseAuthGateway
import com.qualevio.armada.data.tracking.FirebaseAuthGatewayImpl
import com.qualevio.armada.data.tracking.FirebaseLiveLocationRepository
import com.qualevio.armada.data.tracking.FirebaseLiveLocationSink
import com.qualevio.armada.data.tracking.FirebaseSessionManager
import com.qualevio.armada.data.tracking.FirebaseSignIn
import com.qualevio.armada.data.tracking.LiveLocationRepository
import com.qualevio.armada.data.tracking.LiveLocationSink
import com.qualevio.armada.data.tracking.TrackingAssignmentRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class FirebaseBindingsModule {

    @Binds
    abstract fun bindLiveLocationRepository(
        impl: FirebaseLiveLocationRepository
    ): LiveLocationRepository

    @Binds
    abstract fun bindLiveLocationSink(
        impl: FirebaseLiveLocationSink
    ): LiveLocationSink

    @Binds
    abstract fun bindFirebaseAuthGateway(
        impl: FirebaseAuthGatewayImpl
    ): FirebaseAuthGateway

    @Binds
    abstract fun bindFirebaseSignIn(
        impl: FirebaseSessionManager
    ): FirebaseSignIn

    /**
     * Anything that asks for TrackingAssignmentRepository receives
     * AuthoritativeTrackingAssignmentRepository, so changing where assignments come from only
     * means changing this binding.
     */
    @Binds
    abstract fun bindTrackingAssignments(
        impl: AuthoritativeTrackingAssignmentRepository
    ): TrackingAssignmentRepository
}
