package com.qualevio.armada.data.tracking

/**
 * Makes sure this phone has a Firebase Auth session before anything
 * touches the database.
 */
interface FirebaseSignIn {
    /**
     * The result tells whether a session is in place once this returns.
     */
    suspend fun ensureSignedIn(): Boolean
}
