/*
 * Describes one driver journey, either a legacy trip or a manifest, as read by Gson. Its computed
 * properties read the stored fields, mostly the members list, to decide whether the journey counts
 * as multi-trip, what title to show and whether the driver dashboard lists it.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class JourneyItem(
    @SerializedName("kind")
    val kind: String = "legacy_trip",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("manifest_id")
    val manifestId: Long? = null,
    @SerializedName("manifest_no")
    val manifestNo: String? = null,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("driver_id")
    val driverId: Int? = null,
    @SerializedName("driver_name")
    val driverName: String = "",
    @SerializedName("armada_id")
    val armadaId: Int? = null,
    @SerializedName("plat_no")
    val platNo: String = "",
    @SerializedName("armada_type")
    val armadaType: String? = null,
    @SerializedName("status")
    val status: String = "assigned",
    @SerializedName("trip_count")
    val tripCount: Int = 1,
    @SerializedName("revision")
    val revision: Long = 1,
    @SerializedName("started_at")
    val startedAt: String? = null,
    @SerializedName("completed_at")
    val completedAt: String? = null,
    @SerializedName("can_start")
    val canStart: Boolean = true,
    @SerializedName("conflict_message")
    val conflictMessage: String? = null,
    @SerializedName("members")
    val members: List<JourneyMember> = emptyList(),
) {
    /**
     * A manifest needs a tripCount of at least 2, but two or more members are enough even without
     * a manifest; manifestId null, tripCount 3 and one member gives false.
     */
    val isMultiTrip: Boolean
        get() = (manifestId != null && tripCount >= 2) || members.size >= 2

    /**
     * Null for multi-trip journeys and also when members is empty.
     */
    val singleTripRequestId: Int?
        get() = if (!isMultiTrip) members.firstOrNull()?.requestId else null

    val customerName: String
        get() = members.firstOrNull()?.customerName.orEmpty()

    val displayTitle: String
        get() = if (isMultiTrip) {
            "Tugas"
        } else {
            // Blank values count as missing, so the title falls back from the first member's
            // displayDocument to customerName to the literal "Customer".
            members.firstOrNull()?.displayDocument.orEmpty().ifBlank { customerName.ifBlank { "Customer" } }
        }

    // Assigned or approved journeys show only once every member is approved.
    val isVisibleInDriverDashboard: Boolean
        get() = when {
            // Status checks ignore case; an ongoing journey shows whatever its members' statuses
            // are.
            status.equals("ongoing", true) -> true
            // An empty members list hides the journey, as does any member not approved, e.g. one
            // approved and one pending.
            status.equals("assigned", true) || status.equals("approved", true) ->
                members.isNotEmpty() && members.all { it.status.equals("approved", true) }
            else -> false
        }
}
