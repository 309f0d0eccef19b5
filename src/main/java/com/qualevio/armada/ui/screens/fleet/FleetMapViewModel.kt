package com.qualevio.armada.ui.screens.fleet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.tracking.FleetMapState
import com.qualevio.armada.data.tracking.LiveLocationRepository
import com.qualevio.armada.data.tracking.computeFleetStatuses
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
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/**
 * Exposes the fleet map state from [LiveLocationRepository]: the live fleet rows
 * reduced to per-truck statuses via [computeFleetStatuses], together with the
 * current clock and the server time offset.
 *
 * A ticker re-evaluates the statuses periodically, so a truck that stops
 * sending samples still changes status even when the repository emits nothing new.
 */
@HiltViewModel
class FleetMapViewModel(
    private val repository: LiveLocationRepository,
    private val clock: () -> Long,
    private val tickEveryMs: Long,
    private val customScope: CoroutineScope?,
) : ViewModel() {

    /** Live setup: repository flow + wall clock, re-evaluating every [TICK_EVERY_MS]. */
    @Inject
    constructor(repository: LiveLocationRepository) : this(
        repository = repository,
        clock = System::currentTimeMillis,
        tickEveryMs = TICK_EVERY_MS,
        customScope = null,
    )

    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    /**
     * Upstream stays active for 5 s after the last subscriber leaves. State reads Connecting until
     * combine has a value from all three sources; the offset and ticker emit at once, so the first
     * Ready waits on observeAll().
     */
    val state: StateFlow<FleetMapState> = buildState()
        .stateIn(
            scope = scope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = FleetMapState.Connecting,
        )

    /**
     * Any failure from observeAll or computeFleetStatuses ends this flow with Unavailable, so no
     * later Ready follows in that collection.
     */
    private fun buildState(): Flow<FleetMapState> =
        combine(
            repository.observeAll(),
            // Starts with a zero offset; offset failures fall back to zero.
            repository.serverTimeOffsetMs()
                .onStart { emit(0L) }
                .catch { emit(0L) },
            ticker(),
        ) { trucks, serverTimeOffsetMs, _ ->
            FleetMapState.Ready(
                computeFleetStatuses(trucks, clock(), serverTimeOffsetMs),
            )
        }
            .catch<FleetMapState> { emit(FleetMapState.Unavailable) }

    /** Emits immediately, then every [tickEveryMs]. */
    private fun ticker(): Flow<Unit> = flow {
        // Ends only when collection is cancelled.
        while (true) {
            emit(Unit)
            // A zero or negative tickEveryMs makes delay return at once, so the loop would emit
            // without pause.
            delay(tickEveryMs)
        }
    }

    private companion object {
        const val TICK_EVERY_MS = 5_000L
    }
}
