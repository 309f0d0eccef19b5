/*
 * Request body for starting a manifest, sending its id, an action id and the expected revision as
 * JSON.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class StartManifestRequest(
    @SerializedName("manifest_id") val manifestId: Long,
    @SerializedName("action_id") val actionId: String,
    @SerializedName("expected_revision") val expectedRevision: Long,
)
