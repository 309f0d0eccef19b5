/*
 * Runs the reconciler in a test coroutine against a fake repository whose read result and owner
 * flow the test swaps, and watches the lease and a loss counter. runCurrent and advanceTimeBy move
 * virtual time, so the 15_000 ms recheck interval passes without real waiting.
 */
package com.qualevio.armada.data.tracking

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TrackingAssignmentReconcilerTest {
    private val ongoing = TrackingAssignment(9, 5L, 7, 3, "ongoing")

    /**
     * read is a var so the test can change what current() returns while the reconciler runs; owner
     * has no replay, so emit reaches only an active collector.
     */
    private class Repo(var read: () -> TrackingAssignment?) : TrackingAssignmentRepository {
        val owner = MutableSharedFlow<Unit>()
        override suspend fun current(requestId: Int) = read()
        override fun observeOwner(requestId: Int) = owner
    }

    @Test
    fun ownerChangeClosesTheLeaseAndOnlyAConfirmedEmptyReadIsALoss() = runTest {
        val repo = Repo { ongoing }
        val lease = TrackingAssignmentLease { 0L }
        var lost = 0
        // The job must be cancelled at the end, because run keeps looping and runTest would
        // otherwise wait on it.
        val job = launch { TrackingAssignmentReconciler(repo, lease, 15_000, onLost = { lost++ }).run(9) }
        runCurrent()
        assertEquals(ongoing, lease.current())
        // A failed read after an owner change keeps the lease closed without reporting a loss.
        repo.read = { error("offline") }
        repo.owner.emit(Unit)
        runCurrent()
        assertNull(lease.current())
        assertEquals(0, lost)
        repo.read = { null }
        // 15_001 ms carries virtual time past one recheck, whose read now gives null; that
        // confirmed empty read is what counts as the single loss.
        advanceTimeBy(15_001)
        assertEquals(1, lost)
        job.cancel()
    }
}
