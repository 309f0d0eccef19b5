/*
 * Runs one token registration at a time under a mutex, reading session, token and installation
 * through caller-supplied lambdas and handing the request to send. It makes up to three attempts,
 * and an attempt counts only if session and token are unchanged across the send.
 */
package com.qualevio.armada.service.fcm

import com.qualevio.armada.data.model.FcmTokenRequest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class FcmRegistrationCoordinator {
    private val mutex = Mutex()
    /**
     * Last non-blank token read; used when a later read is null or blank.
     */
    private var lastObservedToken: String? = null

    suspend fun register(
        fallbackToken: String,
        readSession: suspend () -> String?,
        readToken: () -> String?,
        readInstallation: () -> String?,
        send: suspend (FcmTokenRequest) -> Boolean,
    ): Boolean = mutex.withLock {
        // Retries when the session or token changes while the registration is in flight.
        repeat(3) {
            val sessionBefore = readSession() ?: return false
            val token = readToken()?.takeIf { it.isNotBlank() }
                ?.also { lastObservedToken = it }
                ?: lastObservedToken
                ?: fallbackToken
            val installation = runCatching { readInstallation() }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }

            // The session changed before sending, so this attempt is skipped and the next one
            // begins.
            if (readSession() != sessionBefore) return@repeat
            val registered = send(FcmTokenRequest(fcmToken = token, installationId = installation))

            val sessionAfter = readSession() ?: return false
            val tokenAfter = readToken()?.takeIf { it.isNotBlank() }
                ?.also { lastObservedToken = it }
                ?: token
            // A blank token read after sending falls back to the sent token, so it counts as
            // unchanged.
            if (sessionAfter == sessionBefore && tokenAfter == token) return registered
        }
        false
    }
}
