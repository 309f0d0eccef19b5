package com.qualevio.armada.ui.route

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.TripRouteApi
import com.qualevio.armada.data.route.ApiRouteLineSource
import com.qualevio.armada.data.route.ApiTripLoader
import com.qualevio.armada.data.route.RouteLineSource
import com.qualevio.armada.data.route.RouteNote
import com.qualevio.armada.data.route.RouteState
import com.qualevio.armada.data.route.TripLoader
import com.qualevio.armada.data.route.buildRoutePlan
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.HashMap
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes per-request route state to trip UI.
 *
 * UI calls [load] for a request. This VM fetches only when asked, keeps [states] separate per request so
 * repeated calls don't re-trigger loading, and never lets a failure cascade — a trip that can't produce a
 * route reports [RouteState.Unavailable] instead of throwing.
 */
@HiltViewModel
class TripRouteViewModel
    /**
     * Takes a custom scope so work can run somewhere other than viewModelScope. Hilt uses the
     * API-backed constructor below, which passes null.
     */
    constructor(
    private val loader: TripLoader,
    private val lineSource: RouteLineSource,
    // When non-null, work runs on this scope instead of viewModelScope.
    private val customScope: CoroutineScope?,
    ) : ViewModel() {
        @Inject
        constructor(
            apiService: ArmadaApiService,
            routeApi: TripRouteApi,
        ) : this(ApiTripLoader(apiService), ApiRouteLineSource(routeApi), null)

        private val scope: CoroutineScope get() = customScope ?: viewModelScope

        // One flow per request id. Entries are created on first use and never removed.
        private val states = HashMap<Int, MutableStateFlow<RouteState>>()
        private val idle: StateFlow<RouteState> =
            MutableStateFlow<RouteState>(RouteState.Idle).asStateFlow()

        /** Observable route state for [requestId]; [RouteState.Idle] for a null id or until [load] runs. */
        fun routeState(requestId: Int?): StateFlow<RouteState> {
            // A null id shares one read-only Idle flow and never adds an entry to states.
            if (requestId == null) return idle
            return flowFor(requestId).asStateFlow()
        }

        /** True once [requestId]'s route has been assembled and is displayable. Cheap; safe to call each recomposition. */
        fun isReady(requestId: Int): Boolean = states[requestId]?.value is RouteState.Ready

        /**
         * Kick off route assembly for [requestId] unless it is already loading, ready, or known to have no
         * coordinates. Cheap to call every recomposition.
         */
        fun load(requestId: Int) {
            val flow = flowFor(requestId)
            val current = flow.value
            // A LoadFailed or Idle state falls through, so a failed load is retried on the next
            // call.
            if (current is RouteState.Ready || current == RouteState.Unavailable(RouteNote.NoCoordinates) || current == RouteState.Loading) {
                return
            }
            // Set before launching, so repeated calls during the fetch return early above.
            flow.value = RouteState.Loading
            scope.launch {
                // Any failure while loading the trip or building its plan ends in Unavailable.
                val next =
                    try {
                        // A missing trip or a null plan both end as NoCoordinates, which is never
                        // retried.
                        val item = loader.load(requestId)
                        val plan = item?.let { buildRoutePlan(it, lineSource) }
                        if (plan != null) RouteState.Ready(plan) else RouteState.Unavailable(RouteNote.NoCoordinates)
                    } catch (cancelled: CancellationException) {
                        // Rethrown so that cancelling the scope is not reported as LoadFailed.
                        throw cancelled
                    } catch (failure: Exception) {
                        RouteState.Unavailable(RouteNote.LoadFailed)
                    }
                flow.value = next
            }
        }

        private fun flowFor(requestId: Int): MutableStateFlow<RouteState> =
            states[requestId] ?: MutableStateFlow<RouteState>(RouteState.Idle).also { states[requestId] = it }
    }
