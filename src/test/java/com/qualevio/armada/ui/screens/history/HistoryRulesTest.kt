/*
 * Tests history search and filters, date presets and ranges on Jakarta days, date-group labels,
 * and driver scoping in `HistoryViewModel`. The default time zone is set to Asia/Jakarta before
 * each test and restored afterwards, so no assertion depends on the machine's zone. Filters
 * combine, so a trip must match every one that is set. A trip with stops is matched on its stop
 * location names instead of its own origin and destination.
 */
package com.qualevio.armada.ui.screens.history

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop
import java.lang.reflect.Proxy
import java.time.Instant
import java.util.TimeZone
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * A dynamic proxy that answers any interface call by method name, with empty arguments when none
 * are passed.
 */
private inline fun <reified T> stub(noinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args ?: emptyArray())
    } as T

@OptIn(ExperimentalCoroutinesApi::class)
class HistoryRulesTest {
    private val saved = TimeZone.getDefault()
    private fun trip(id: Int, date: String?, status: String = "completed", driver: Int = 7, plat: String = "B $id XY") =
        TripItem(requestId = id, requestDate = date, status = status, driverId = driver, platNo = plat, adminStatus = "completed")
    private fun ids(trips: List<TripItem>) = trips.map { it.requestId }
    private fun millis(iso: String) = Instant.parse(iso).toEpochMilli()

    @Before fun wib() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"))
    @After fun restore() = TimeZone.setDefault(saved)

    @Test
    fun searchStatusAndLocationsNarrowTheList() {
        val a = trip(1, "2026-03-20").copy(approvalNo = "APR-77", originName = "Gudang A", destinationName = "Toko B")
        val b = trip(2, "2026-03-20", status = "declined").copy(
            seNo = "SE-9", originName = "Gudang A",
            stops = listOf(TripStop(stopType = "pickup", locationName = "Pabrik C"), TripStop(stopType = "drop", locationName = "Toko D")),
        )
        val all = listOf(a, b)
        // Search ignores case and matches approval numbers.
        assertEquals(listOf(1), ids(applyHistoryFilters(all, HistoryFilters(query = "apr-77"))))
        assertEquals(listOf(2), ids(applyHistoryFilters(all, HistoryFilters(query = "se-9"))))
        // "b 2" matches trip 2's plate "B 2 XY".
        assertEquals(listOf(2), ids(applyHistoryFilters(all, HistoryFilters(query = "b 2"))))
        // The status filter also ignores case.
        assertEquals(listOf(2), ids(applyHistoryFilters(all, HistoryFilters(status = "DECLINED"))))
        // With stops, the stop names count and the trip's own origin name does not.
        assertEquals(listOf(1), ids(applyHistoryFilters(all, HistoryFilters(origin = "gudang a"))))
        assertEquals(listOf(2), ids(applyHistoryFilters(all, HistoryFilters(destination = "Toko D"))))
        // Trip b's origin "Gudang A" is ignored because it has stops. The name still appears once,
        // through trip a.
        assertEquals(listOf("Gudang A", "Pabrik C"), historyOriginOptions(all))
        // Both filters must match.
        assertEquals(listOf(2), ids(applyHistoryFilters(all, HistoryFilters(status = "declined", origin = "Pabrik C"))))
    }

    @Test
    fun datePresetsAndRangesFollowWibDays() {
        // 20 Mar 18:00 UTC is already 21 Mar 01:00 in WIB.
        val now = millis("2026-03-20T18:00:00Z")
        // Trip 1 carries a time after its date, and trip 5 has no date.
        val all = listOf(trip(1, "2026-03-21 08:00"), trip(2, "2026-03-20"), trip(3, "2026-03-15"), trip(4, "2026-03-14"), trip(5, null))
        // Today is 21 March in Jakarta, so only trip 1 matches.
        assertEquals(listOf(1), ids(applyHistoryFilters(all, HistoryFilters(datePreset = DatePreset.TODAY), now)))
        // The last seven days run from 15 to 21 March, so trip 4 on the 14th is left out.
        assertEquals(listOf(1, 2, 3), ids(applyHistoryFilters(all, HistoryFilters(datePreset = DatePreset.LAST_7_DAYS), now)))
        // These bounds are 14 March 00:00 and 15 March 00:00 Jakarta time. Trip 3 on the 15th is
        // included, so the day the end bound falls on counts in full.
        val range = HistoryFilters(startDateMillis = millis("2026-03-13T17:00:00Z"), endDateMillis = millis("2026-03-14T17:00:00Z"))
        assertEquals(listOf(3, 4), ids(applyHistoryFilters(all, range, now)))
        // With no filters, even the trip without a date stays.
        assertEquals(listOf(1, 2, 3, 4, 5), ids(applyHistoryFilters(all, HistoryFilters(), now)))
    }

    @Test
    fun groupsAreLabelledByWibDay() {
        // 17:30 UTC on 31 March is already 00:30 on 1 April in Jakarta.
        val today = todayKeyWib(millis("2026-03-31T17:30:00Z"))
        assertEquals("2026-04-01", today)
        assertEquals("Hari ini", dateGroupLabel("2026-04-01", today))
        assertEquals("Kemarin", dateGroupLabel("2026-03-31", today))
        assertEquals("5 Mar 2026", dateGroupLabel("2026-03-05", today))
        assertEquals("Tanggal tidak diketahui", dateGroupLabel("", today))
        // "Kemarin" also works across a year boundary.
        assertEquals("Kemarin", dateGroupLabel("2025-12-31", "2026-01-01"))
        // Trip 3 joins trip 1's group although trip 2 comes between them. A date with a time is
        // grouped by its date part, and "n/a" falls under the empty key.
        val groups = groupTripsByDate(listOf(trip(1, "2026-03-05 10:00"), trip(2, "2026-03-04"), trip(3, "2026-03-05"), trip(4, "n/a")))
        assertEquals(listOf("2026-03-05" to listOf(1, 3), "2026-03-04" to listOf(2), "" to listOf(4)), groups.map { it.dateKey to ids(it.trips) })
    }

    @Test
    fun driverSeesOnlyOwnFinishedTripsAndFiltersApply() {
        val trips = listOf(
            trip(1, "2026-03-20"), trip(2, "2026-03-20", status = "declined"), trip(3, "2026-03-20", status = "cancelled"),
            trip(4, "2026-03-20", status = "ongoing"), trip(5, "2026-03-20", driver = 8),
        )
        val session = UserSessionEntity(token = "t", userId = 7, username = "budi", fullName = "Budi", role = "driver")
        // The first dependency fails if used, and the second returns the driver's session for any
        // call. The fourth asserts that it is asked to list "history". The unconfined scope lets
        // the initial load finish inside the constructor.
        val vm = HistoryViewModel(
            stub { _, _ -> error("not used") },
            stub { _, _ -> session },
            TestScope(UnconfinedTestDispatcher(TestCoroutineScheduler())),
            stub { name, args -> assertEquals("list" to "history", name to args[0]); ApiResponse(true, "", trips) },
        )
        // Only driver 7's trips 1 ("completed") and 3 ("cancelled") remain. Declined trip 2,
        // ongoing trip 4 and driver 8's trip 5 are dropped.
        assertEquals(listOf(1, 3), ids(vm.uiState.value.filteredTrips))
        vm.setStatus("cancelled")
        assertEquals(listOf(3), ids(vm.uiState.value.filteredTrips))
        // Resetting brings back the unfiltered driver list.
        vm.resetFilters()
        assertEquals(listOf(1, 3), ids(vm.uiState.value.filteredTrips))
    }
}
