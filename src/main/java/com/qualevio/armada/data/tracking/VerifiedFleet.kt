/*
 * Combines a truck stream with a periodically polled trip inventory through filterAssignedFleet.
 * The raw flow is shared once, and a change in any truck's five listed fields restarts polling,
 * which otherwise reloads after each refreshEveryMs delay.
 */
package com.qualevio.armada.data.tracking

import com.qualevio.armada.data.model.TripItem
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

/** Live verified fleet; inventory revalidates after every membership change and every refreshEveryMs. */
fun observeVerifiedFleet(
    raw: Flow<List<FleetTruck>>,
    refreshEveryMs: Long = 15_000,
    inventory: suspend () -> List<TripItem>
): Flow<List<FleetTruck>> = channelFlow {
    coroutineScope {
        // Replay 1 lets both consumers read the latest list from one upstream collection.
        val shared = raw.shareIn(this, SharingStarted.Eagerly, replay = 1)
        val trips = shared.map { truckList ->
            truckList.map { truck ->
                listOf(
                    truck.requestId,
                    truck.assignmentId,
                    truck.driverId,
                    truck.ownerUid,
                    truck.location.platNo
                )
            }
        }.distinctUntilChanged().flatMapLatest {
            flow {
                // Emitted first so combine can output before the first load finishes.
                emit(emptyList())
                while (coroutineContext.isActive) {
                    val result = try {
                        // TimeoutCancellationException is a CancellationException, so catching it
                        // first makes a timeout yield an empty list rather than end the loop.
                        withTimeout(10_000) { inventory() }
                    } catch (_: TimeoutCancellationException) {
                        emptyList()
                    } catch (error: CancellationException) {
                        // Real cancellation, such as flatMapLatest dropping this loop, must
                        // propagate.
                        throw error
                    } catch (_: Exception) {
                        emptyList()
                    }
                    emit(result)
                    delay(refreshEveryMs)
                }
            }
        }
        // Emits again whenever either the trucks or the trip result changes.
        combine(shared, trips) { trucks, verifiedTrips -> filterAssignedFleet(trucks, verifiedTrips) }
            .collect { send(it) }
    }
}
