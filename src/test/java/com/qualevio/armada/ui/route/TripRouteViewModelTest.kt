/*
 * Drives TripRouteViewModel with a counting loader lambda, the straight-line source and an
 * unconfined scope. Each load finishes before the next line runs, so the route state can be
 * asserted right after calling load.
 */
package com.qualevio.armada.ui.route

import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.route.RouteNote
import com.qualevio.armada.data.route.RouteState
import com.qualevio.armada.data.route.StraightLineSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class TripRouteViewModelTest {
    @Test
    fun aFailedLoadIsRetriedButATripWithoutCoordinatesIsNot() {
        var calls = 0
        var answer: () -> TripItem? = { error("down") }
        // calls counts loader invocations; answer is swapped to make the first load fail and later
        // ones succeed.
        val vm = TripRouteViewModel({ calls++; answer() }, StraightLineSource, CoroutineScope(Dispatchers.Unconfined))
        vm.load(7)
        assertEquals(RouteState.Unavailable(RouteNote.LoadFailed), vm.routeState(7).value)
        answer = { TripItem(requestId = 7) }
        // A trip without coordinates ends in NoCoordinates; repeating load then does not fetch
        // again.
        vm.load(7)
        vm.load(7)
        assertEquals(RouteState.Unavailable(RouteNote.NoCoordinates), vm.routeState(7).value)
        // Three loads make two calls: the failed one and the first success.
        assertEquals(2, calls)
        // A null trip id gives Idle.
        assertEquals(RouteState.Idle, vm.routeState(null).value)
    }
}
