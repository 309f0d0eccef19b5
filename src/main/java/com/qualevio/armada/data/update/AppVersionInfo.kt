/*
 * Gson model of the version payload a server returns; it is fed to decideUpdate and built from 426
 * bodies, and a minVersionCode of 0 is read as no floor.
 */
package com.qualevio.armada.data.update

import com.google.gson.annotations.SerializedName

data class AppVersionInfo(
    @SerializedName("min_version_code") val minVersionCode: Int = 0,
    @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long = 0L,
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName(value = "trip_workflow_version", alternate = ["workflow_version"])
    val workflowVersion: Int = 1,
    @SerializedName("trip_workflow_enabled") val tripWorkflowEnabled: Boolean = false,
    @SerializedName("trip_workflow_ready") val tripWorkflowReady: Boolean = false,
)
