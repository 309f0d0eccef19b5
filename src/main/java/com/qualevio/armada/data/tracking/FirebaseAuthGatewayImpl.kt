/*
 * Implements the gateway over the default FirebaseAuth instance and turns the callback-based
 * custom-token sign-in into a suspending call.
 */
package com.qualevio.armada.data.tracking

import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@Singleton
class FirebaseAuthGatewayImpl @Inject constructor() : FirebaseAuthGateway {
    private val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
    override val currentUid: String? get() = auth.currentUser?.uid
    /**
     * Resumes with the task's success flag, so a failed sign-in gives false instead of throwing.
     * The isActive check skips resuming once the caller has been cancelled.
     */
    override suspend fun signInWithCustomToken(token: String): Boolean = suspendCancellableCoroutine { continuation ->
        auth.signInWithCustomToken(token).addOnCompleteListener { task ->
            if (continuation.isActive) continuation.resume(task.isSuccessful)
        }
    }
    override fun signOut() = auth.signOut()
}
