package com.qualevio.armada.ui.screens.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.qualevio.armada.data.tracking.LiveLocationRepository
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.data.tracking.computeLiveState

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the live location shown on the detail screen. Each state flow is shared in
 * [viewModelScope] (or the injected scope), so it stops with the ViewModel.
 */
@HiltViewModel
class LiveTrackingViewModel internal constructor(
    private val repository: LiveLocationRepository,
    private val clock: () -> Long,
    private val tickEveryMs: Long,
    /** When set, overrides [viewModelScope]. */
    private val customScope: CoroutineScope?,
) : ViewModel() {

    @Inject
    constructor(repository: LiveLocationRepository) : this(
        repository = repository,
        clock = System::currentTimeMillis,
        tickEveryMs = TICK_EVERY_MS,
        customScope = null,
    )

    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    /**
     * Server → device clock offset (see [computeLiveState]). Shared across every
     * [stateFor] call, and falls back to 0 on failure.
     */
    val serverTimeOffsetMs: StateFlow<Long> =
        repository.serverTimeOffsetMs()
            .catch { emit(0L) }
            .stateIn(scope, SharingStarted.WhileSubscribed(5_000), initialValue = 0L)

    /** One state flow per requestId — built lazily, cached for the VM's lifetime. */
    private val states = HashMap<Int, StateFlow<LiveTrackingState>>()

    /** Returns the cached live state for [requestId], building it on first use. */
    fun stateFor(requestId: Int): StateFlow<LiveTrackingState> =
        states.getOrPut(requestId) {
            // The cached StateFlow keeps its last value while stopped. Resubscribing restarts
            // observe and the ticker.
            buildState(requestId).stateIn(
                scope,
                SharingStarted.WhileSubscribed(5_000),
                initialValue = LiveTrackingState.Connecting,
            )
        }

    private fun buildState(requestId: Int): Flow<LiveTrackingState> {
        // The ticker's emitted value is discarded; each tick only re-runs computeLiveState
        // with the latest location, offset and a fresh `clock()` sample.
        return combine(repository.observe(requestId), serverTimeOffsetMs, ticker()) {
            // Offset errors never reach the catch below, because serverTimeOffsetMs already falls
            // back to 0. A location or compute failure ends the flow on Unavailable until the
            // upstream restarts.
            location, offset, _ ->
            computeLiveState(location, clock(), offset)
        }.catch { emit(LiveTrackingState.Unavailable) }
    }

    private fun ticker(): Flow<Unit> = flow {
        // Emit once at start so combine can produce a first state without waiting tickEveryMs;
        // combine stays silent until every source has emitted.
        emit(Unit)
        while (true) {
            // delay is cancellable, so this endless loop ends when collection stops, such as 5 s
            // after the last subscriber leaves.
            delay(tickEveryMs)
            emit(Unit)
        }
    }

    private companion object {
        /** Recompute interval for the live state, in milliseconds. */
        const val TICK_EVERY_MS = 5_000L
    }
}
