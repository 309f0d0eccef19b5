/*
 * Stand-in for the unserved Firebase Auth (firebase-auth), in memory, for runs and tests. A custom
 * token is the string "uid:<userId>" (what the backend stand-in issues); signing in with it makes
 * that uid the current user, and any other token fails the task. Only the members the app calls.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        val uid = token.takeIf { it.startsWith(TOKEN_PREFIX) }?.removePrefix(TOKEN_PREFIX)?.takeIf { it.isNotBlank() }
        if (uid == null) {
            source.setException(IllegalArgumentException("The custom token format is incorrect."))
        } else {
            val user = FirebaseUser(uid)
            currentUser = user
            source.setResult(AuthResult(user))
        }
        return source.task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private const val TOKEN_PREFIX = "uid:"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)
