/*
 * Writes a trip's live fields to the realtime database under active_trips/<requestId> as one
 * merge, suspending the caller until the write succeeds or fails.
 */
package com.qualevio.armada.data.tracking

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Singleton
class FirebaseLiveLocationSink @Inject constructor() : LiveLocationSink {

    /**
     * Sends `updateChildren` with a server timestamp added, resuming on the
     * matching callback. Cancelling the coroutine just stops waiting.
     */
    override suspend fun update(requestId: Int, fields: Map<String, Any?>) {
        // Copying leaves the caller's map unchanged when the timestamp key is added.
        val payload = HashMap<String, Any?>(fields)
        // Any caller-supplied updated_at is replaced, so the stored time comes from the server.
        payload["updated_at"] = ServerValue.TIMESTAMP
        suspendCancellableCoroutine<Unit> { cont ->
            FirebaseDatabase.getInstance().getReference("$ACTIVE_TRIPS/$requestId")
                .updateChildren(payload).addOnCompleteListener { task ->
                    if (!cont.isActive) return@addOnCompleteListener
                    // A failed task with no exception still resumes with an IllegalStateException.
                    if (task.isSuccessful) cont.resume(Unit)
                    else cont.resumeWithException(task.exception ?: IllegalStateException("GPS write rejected"))
                }
        }
    }

    companion object {
        const val ACTIVE_TRIPS = "active_trips"
    }
}
