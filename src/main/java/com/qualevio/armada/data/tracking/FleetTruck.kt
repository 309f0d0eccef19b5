package com.qualevio.armada.data.tracking

/** One entry of `/active_trips`. */
data class FleetTruck(
    val requestId: Int,
    val location: LiveLocation,
    val driverName: String = "",
    val route: String = "",
    val approvalNo: String = "",
    val assignmentId: Long? = null,
    val sampleAssignmentId: Long? = null,
    val driverId: Int? = null,
    val ownerUid: String = "",
)
