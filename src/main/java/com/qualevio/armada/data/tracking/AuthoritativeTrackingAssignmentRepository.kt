/*
 * Resolves a driver's tracking assignment for a request and watches that request's live ownership
 * record. current checks the stored session, asks the trips API, and falls back to the manifest's
 * ongoing trip when the trip itself yields no assignment. observeOwner signs in to Firebase first,
 * then emits Unit whenever the ownership fields under active_trips change.
 */
package com.qualevio.armada.data.tracking

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthoritativeTrackingAssignmentRepository @Inject constructor(
    private val api: ArmadaApiService,
    private val sessions: UserSessionDao,
    private val signIn: FirebaseSignIn,
) : TrackingAssignmentRepository {
    /**
     * Returns null when there is no session, the role is not driver, one of the four listed HTTP
     * codes comes back, the user changes during the call, or no single trip matches. Any other
     * HTTP error or an unsuccessful response throws.
     */
    override suspend fun current(requestId: Int): TrackingAssignment? {
        val session = sessions.getSessionDirect() ?: return null
        if (session.role != "driver") return null
        val response = try { api.getTrips(requestId = requestId) } catch (error: HttpException) {
            if (error.code() in listOf(401, 403, 404, 426)) return null
            throw error
        }
        if (!response.success || response.data == null) error(response.message)
        // The session is read again after the network call, and the result is dropped if another
        // user signed in meanwhile.
        if (sessions.getSessionDirect()?.userId != session.userId) return null
        // singleOrNull yields null both when no trip matches and when two or more trips match.
        val active = response.data.singleOrNull { it.requestId == requestId && it.driverId == session.userId }
        active?.trackingAssignment()?.let { return it }
        val manifestId = active?.manifestId ?: return null
        return try {
            val manifest = api.getManifestDetail(manifestId)
            manifest.takeIf { it.success }?.data
                ?.trips
                ?.firstOrNull { it.driverId == session.userId && it.status.equals("ongoing", ignoreCase = true) }
                ?.trackingAssignment()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            // Any other failure in the manifest fallback means no assignment.
            null
        }
    }

    override fun observeOwner(requestId: Int): Flow<Unit> = callbackFlow {
        if (!signIn.ensureSignedIn()) error("Firebase sign-in unavailable")
        val reference = FirebaseDatabase.getInstance().getReference("active_trips/$requestId")
        // This starts as null, so the first snapshot always emits, even when the node is missing
        // and all three fields are null.
        var lastOwnership: List<Any?>? = null
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val value = snapshot.value as? Map<*, *>
                val ownership = listOf(value?.get("owner_uid"), value?.get("assignment_id"), value?.get("driver_id"))
                if (ownership != lastOwnership) {
                    lastOwnership = ownership
                    trySend(Unit)
                }
            }
            // A permission denial ends the flow with TrackingAccessLost, and any other database
            // error ends it with that error's exception.
            override fun onCancelled(error: DatabaseError) {
                close(
                    if (error.code == DatabaseError.PERMISSION_DENIED) TrackingAccessLost()
                    else error.toException()
                )
            }
        }
        reference.addValueEventListener(listener)
        awaitClose { reference.removeEventListener(listener) }
    }
}
