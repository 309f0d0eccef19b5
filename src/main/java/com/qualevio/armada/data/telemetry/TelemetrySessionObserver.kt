/*
 * Combines the stored session flow with the expiry flag and sends the derived role to
 * AppTelemetry, starting with LOGGED_OUT and skipping repeats. Both tracking flags live inside the
 * launched coroutine, so each start begins afresh; an upstream error emits UNKNOWN and ends
 * collection.
 */
package com.qualevio.armada.data.telemetry

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.session.SessionExpiredNotifier
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Keeps the telemetry role aligned with local session changes.
 *
 * When the notifier reports that the session expired, the session stored at
 * that moment is reported as logged out until a different session is stored.
 */
@Singleton
class TelemetrySessionObserver @Inject constructor(
    private val sessions: UserSessionDao,
    private val telemetry: AppTelemetry,
    private val expiry: SessionExpiredNotifier = SessionExpiredNotifier(),
) {
    private var observer: Job? = null

    @Synchronized
    fun start(scope: CoroutineScope) {
        // While the job is active, further calls return without launching a second collector.
        if (observer?.isActive == true) return
        observer = scope.launch {
            var wasExpired = false
            var rejected: SessionIdentity? = null
            sessions.getSession()
                .combine(expiry.expired) { session, expired ->
                    val current = session?.let {
                        SessionIdentity(userId = it.userId, token = it.token)
                    }
                    // Only the false-to-true edge of the flag captures the session: flags false,
                    // true, true capture once, at the second emission.
                    if (expired && !wasExpired) rejected = current
                    wasExpired = expired
                    // Storing another session, or none, clears the capture, so storing that user
                    // and token again later reports its stored role.
                    if (current != rejected) rejected = null
                    when {
                        current != null && current == rejected ->
                            TelemetryRole.LOGGED_OUT
                        else -> TelemetryRole.fromRaw(session?.role)
                    }
                }
                .onStart { emit(TelemetryRole.LOGGED_OUT) }
                .distinctUntilChanged()
                .catch { emit(TelemetryRole.UNKNOWN) }
                .collect { role -> telemetry.setRole(role) }
        }
    }

    private data class SessionIdentity(val userId: Int, val token: String)
}
