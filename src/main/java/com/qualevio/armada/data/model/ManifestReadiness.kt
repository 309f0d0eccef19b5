/*
 * Carries the start-readiness flag and conflict message as a nested JSON object.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class ManifestReadiness(
    @SerializedName("can_start")         val canStart: Boolean = false,
    @SerializedName("conflict_message")  val conflictMessage: String? = null
)
