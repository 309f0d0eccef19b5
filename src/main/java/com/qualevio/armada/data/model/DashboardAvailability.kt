/*
 * Pairs two AvailabilityGroup values read from the JSON keys armada and driver.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to a new empty AvailabilityGroup instead of null.
 */
data class DashboardAvailability(
    @SerializedName("armada") val armada: AvailabilityGroup = AvailabilityGroup(),
    @SerializedName("driver") val driver: AvailabilityGroup = AvailabilityGroup()
)
