package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * With customerLocked true, an empty customer list sets customerBlocked, exactly one customer
 * gives lockedCustomer, and two or more leave both unset. Blank cargo units are removed before the
 * fallback check, so [" ", ""] still yields STANDARD_CARGO_UNITS.
 */
data class MasterDataResponse(
    @SerializedName("armadas")        val armadas: List<MasterArmada> = emptyList(),
    @SerializedName("drivers")        val drivers: List<MasterDriver> = emptyList(),
    @SerializedName("locations")      val locations: List<MasterLocation> = emptyList(),
    @SerializedName("customers")      val customers: List<MasterCustomer> = emptyList(),
    @SerializedName("trip_types")     val tripTypes: List<MasterTripType> = emptyList(),
    // true when the user is restricted to the customer(s) in [customers].
    @SerializedName("customer_locked") val customerLocked: Boolean = false,
    // Unit options for cargo rows. Empty falls back to STANDARD_CARGO_UNITS.
    @SerializedName("cargo_units")    val cargoUnits: List<String> = emptyList()
) {
    /** Effective unit list for the cargo-plan spinner (server list, else static fallback). */
    val effectiveCargoUnits: List<String>
        get() = cargoUnits.filter { it.isNotBlank() }.ifEmpty { STANDARD_CARGO_UNITS }

    /**
     * The single customer a locked user is restricted to, or null if no lock applies
     * or the customer list does not contain exactly one entry.
     */
    val lockedCustomer: MasterCustomer?
        get() = if (customerLocked) customers.singleOrNull() else null

    /** Locked user without any customer — must not see an unlocked dropdown. */
    val customerBlocked: Boolean get() = customerLocked && customers.isEmpty()
}
