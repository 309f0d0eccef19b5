/*
 * Turns a raw active_trips value into trucks sorted by request id, then pairs each truck with a
 * tracking state computed from its location, the current time and a server clock offset.
 */
package com.qualevio.armada.data.tracking

fun mapFleet(value: Any?): List<FleetTruck> {
    // A list is read as a map keyed by index, so [null, x] gives x key 1; any other value yields
    // no trucks.
    val raw: Map<*, *> = when (value) {
        is Map<*, *> -> value
        is List<*> -> value.withIndex().associate { it.index to it.value }
        else -> return emptyList()
    }
    return raw.mapNotNull { (key, node) ->
        val requestId = key.toString().toIntOrNull()?.takeIf { it > 0 } ?: return@mapNotNull null
        val fields = node as? Map<*, *> ?: return@mapNotNull null
        val location = fields.mapLiveLocation() ?: return@mapNotNull null
        FleetTruck(
            requestId = requestId,
            location = location,
            driverName = fields["driver_name"] as? String ?: "",
            route = fields["route"] as? String ?: "",
            approvalNo = fields["approval_no"] as? String ?: "",
            assignmentId = (fields["assignment_id"] as? Number)?.toLong(),
            sampleAssignmentId = (fields["sample_assignment_id"] as? Number)?.toLong(),
            driverId = fields["driver_id"]?.toString()?.toIntOrNull(),
            ownerUid = fields["owner_uid"]?.toString().orEmpty(),
        )
    }.sortedBy { it.requestId }
}

fun computeFleetStatuses(
    trucks: List<FleetTruck>,
    nowMs: Long,
    serverOffsetMs: Long,
): List<FleetTruckStatus> = trucks.map { truck ->
    FleetTruckStatus(truck, computeLiveState(truck.location, nowMs, serverOffsetMs))
}
