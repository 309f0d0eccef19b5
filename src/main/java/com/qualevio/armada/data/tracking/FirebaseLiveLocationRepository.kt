/*
 * Streams live truck data from the Firebase Realtime Database as flows, for one request or for
 * every active trip, along with the database's server clock offset. Each public flow gets raw
 * trucks from observeNodes and passes them to observeVerifiedFleet. It also passes a block that
 * loads trips from the API and throws when the call fails or returns no data. observeNodes signs
 * in first, then listens at the given path until collection stops.
 */
package com.qualevio.armada.data.tracking

import com.qualevio.armada.data.remote.ArmadaApiService
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

@Singleton
class FirebaseLiveLocationRepository @Inject constructor(
    private val signIn: FirebaseSignIn,
    private val api: ArmadaApiService,
) : LiveLocationRepository {

    /**
     * Emits null unless exactly one truck is present, because singleOrNull returns null for zero
     * or several.
     */
    override fun observe(requestId: Int): Flow<LiveLocation?> =
        observeVerifiedFleet(
            raw = observeNodes("active_trips/$requestId", requestId),
        ) {
            val response = api.getTrips(requestId = requestId)
            if (!response.success || response.data == null) {
                error(response.message)
            }
            response.data
        }.map { trucks -> trucks.singleOrNull()?.location }

    override fun observeAll(): Flow<List<FleetTruck>> = observeVerifiedFleet(
        raw = observeNodes("active_trips"),
    ) {
        val response = api.getTrips(status = "ongoing")
        if (!response.success || response.data == null) {
            error(response.message)
        }
        response.data
    }

    private fun observeNodes(path: String, requestId: Int? = null): Flow<List<FleetTruck>> =
        callbackFlow {
            // A failed sign-in throws before any listener is attached, so the flow fails instead
            // of staying silent.
            check(signIn.ensureSignedIn()) { "Firebase sign-in failed" }

            val reference = FirebaseDatabase.getInstance().getReference(path)
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A single-request path yields the node itself, so wrap it under its id.
                    trySend(
                        mapFleet(requestId?.let { mapOf(it.toString() to snapshot.value) } ?: snapshot.value),
                    )
                }
                override fun onCancelled(error: DatabaseError) {
                    // A cancelled listener ends the flow with that error.
                    close(error.toException())
                }
            }
            reference.addValueEventListener(listener)
            // Removing the listener on close stops callbacks once the collector is gone.
            awaitClose { reference.removeEventListener(listener) }
        }

    override fun serverTimeOffsetMs(): Flow<Long> = callbackFlow {
        val reference = FirebaseDatabase.getInstance()
            .getReference(".info/serverTimeOffset")
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-numeric value falls back to an offset of zero.
                trySend((snapshot.value as? Number)?.toLong() ?: 0L)
            }
            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }
        reference.addValueEventListener(listener)
        awaitClose { reference.removeEventListener(listener) }
    }
}
