/*
 * Abstracts Firebase authentication into the current user id, custom-token sign-in and sign-out.
 */
package com.qualevio.armada.data.tracking

interface FirebaseAuthGateway {
    val currentUid: String?
    suspend fun signInWithCustomToken(token: String): Boolean
    fun signOut()
}
