/*
 * Keeps only the trucks whose reported assignment matches an ongoing trip in the inventory, looked
 * up by request id.
 */
package com.qualevio.armada.data.tracking

import com.qualevio.armada.data.model.TripItem

fun TripItem.trackingAssignment(): TrackingAssignment? =
    TrackingAssignment(
        requestId = requestId,
        assignmentId = currentAssignmentId ?: 0L,
        driverId = driverId ?: 0,
        armadaId = armadaId ?: 0,
        status = status,
    ).takeIf { it.isOngoing }

fun filterAssignedFleet(
    trucks: List<FleetTruck>,
    inventory: List<TripItem>,
): List<FleetTruck> {
    val assignments = inventory
        .mapNotNull { it.trackingAssignment() }
        .associateBy { it.requestId }
    return trucks.filter { truck ->
        val assignment = assignments[truck.requestId] ?: return@filter false
        // Every id must agree, and ownerUid must equal the driver id as text, so driver 42 needs
        // ownerUid "42".
        truck.assignmentId == assignment.assignmentId &&
            truck.sampleAssignmentId == assignment.assignmentId &&
            truck.driverId == assignment.driverId &&
            truck.ownerUid == assignment.driverId.toString()
    }
}
