/*
 * Drives AdminViewModel with proxy fakes and an unconfined scope, so the trip list is loaded and
 * sorted before the first assertion. getTrips returns the fixed list, and the tests read
 * filteredTrips after each tab change and reload.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

/** The admin Overview list: active trips only, newest first, narrowed by the status tab. */
class AdminTripListTest {
    /**
     * The statuses and dates are chosen to exercise dropping inactive trips, ties on date, and a
     * missing date.
     */
    private val trips = listOf(
        TripItem(requestId = 1, status = "waiting", requestDate = "2025-01-01 08:00:00"),
        TripItem(requestId = 2, status = "completed", requestDate = "2025-03-01 08:00:00"),
        TripItem(requestId = 3, status = "ongoing", requestDate = "2025-02-01 08:00:00"),
        TripItem(requestId = 4, status = "approved", requestDate = "2025-02-01 08:00:00", plannedStart = "2025-02-02 10:00"),
        TripItem(requestId = 5, status = "declined", requestDate = "2025-04-01 08:00:00"),
        TripItem(requestId = 6, status = "waiting", requestDate = null),
        TripItem(requestId = 7, status = "waiting", requestDate = "2025-01-01 08:00:00"),
    )

    /**
     * Every interface method is answered by its name alone; arguments are ignored.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    private fun viewModel(): AdminViewModel {
        // Only getTrips succeeds; any other call gets a failed response.
        val api = fake<ArmadaApiService> { if (it == "getTrips") ApiResponse(true, "", trips) else ApiResponse<Any>(false) }
        val dao = fake<UserSessionDao> { null }
        return AdminViewModel(api, dao, CoroutineScope(Dispatchers.Unconfined))
    }

    @Test
    fun listsActiveTripsNewestFirstAndFiltersByTab() {
        val vm = viewModel()
        // Date descending, then planned start, then request id; a missing date sorts last.
        assertEquals(listOf(4, 3, 7, 1, 6), vm.uiState.value.filteredTrips.map { it.requestId })

        vm.setFilter(TripFilterTab.WAITING)
        assertEquals(listOf(7, 1, 6), vm.uiState.value.filteredTrips.map { it.requestId })
        // trips still holds all five active trips; only filteredTrips follows the tab.
        assertEquals(5, vm.uiState.value.trips.size)

        // A reload keeps the chosen tab.
        vm.loadTrips(forceRefresh = true)
        assertEquals(listOf(7, 1, 6), vm.uiState.value.filteredTrips.map { it.requestId })
        // isRefreshing is back to false once the forced reload has finished.
        assertEquals(false, vm.uiState.value.isRefreshing)

        vm.setFilter(TripFilterTab.ONGOING)
        assertEquals(listOf(3), vm.uiState.value.filteredTrips.map { it.requestId })
    }
}
