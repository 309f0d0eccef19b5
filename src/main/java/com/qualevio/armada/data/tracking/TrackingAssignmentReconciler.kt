package com.qualevio.armada.data.tracking

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

class TrackingAssignmentReconciler(
    private val repository: TrackingAssignmentRepository,
    val lease: TrackingAssignmentLease,
    private val refreshEveryMs: Long = 15_000,
    private val onLost: () -> Unit
) {
    /**
     * Serializes refreshes from both loops, so one generation capture and its confirm never
     * interleave with another.
     */
    private val refreshLock = Mutex()

    private suspend fun refresh(requestId: Int) {
        refreshLock.withLock {
            // Captured before the read, so the lease checks the result against the generation seen
            // when the read began.
            val generation = lease.generation()
            // A timeout or failed read leaves the lease untouched, so after an invalidation it
            // stays closed. The timeout is caught before CancellationException, its supertype, so
            // only outer cancellation propagates.
            val current = try { withTimeout(10_000) { repository.current(requestId) } }
                catch (_: TimeoutCancellationException) { return }
                catch (cause: CancellationException) { throw cause }
                catch (_: Exception) { return }
            try {
                // Report loss only when the lease accepted a fresh read that found no assignment.
                if (lease.confirmIfCurrent(current, generation) && current == null) onLost()
            } catch (_: TimeoutCancellationException) {
                // Ignored; a later refresh tries again.
            } catch (cause: CancellationException) { throw cause
            } catch (_: Exception) {
                // Ignored; a later refresh tries again.
            }
        }
    }

    suspend fun run(requestId: Int) = coroutineScope {
        // Start closed until a fresh assignment read confirms the lease.
        lease.invalidate()
        launch {
            // The first refresh runs immediately, then one every refreshEveryMs.
            while (isActive) { refresh(requestId); delay(refreshEveryMs) }
        }
        launch {
            while (isActive) {
                try {
                    repository.observeOwner(requestId).collect {
                        // A live owner-column mutation is an invalidation, not permanent
                        // evidence of loss. First close the lease, then re-decide authorization.
                        lease.invalidate()
                        refresh(requestId)
                    }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (accessLost: TrackingAccessLost) {
                    // Close the lease and re-decide authorization with a fresh read.
                    lease.invalidate()
                    refresh(requestId)
                } catch (_: Exception) {
                    // Other failures only close the lease; a later refresh may confirm it again.
                    lease.invalidate()
                }
                // Bound re-subscription while keeping this owner monitor alive.
                delay(refreshEveryMs)
            }
        }
    }
}
