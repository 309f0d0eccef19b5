/*
 * Turns server version info into an update decision: a 426 payload parsed by parseUpdateRequired
 * forces Required, and otherwise decideUpdate compares the version codes with the dismissed code.
 */
package com.qualevio.armada.data.update

import com.google.gson.Gson
import com.google.gson.JsonParser

const val DEFAULT_DOWNLOAD_URL = "https://updates.example/"

fun AppVersionInfo.downloadUrlOrDefault(): String =
    downloadUrl?.trim()?.takeIf { it.startsWith("https://") || it.startsWith("http://") }
        ?: DEFAULT_DOWNLOAD_URL

fun decideUpdate(
    currentCode: Int,
    info: AppVersionInfo?,
    dismissedLatest: Int,
): UpdateState {
    if (info == null) return UpdateState.None
    // A minVersionCode of 0 means there is no floor; for example, current 5 with min 7 gives
    // Required.
    if (info.minVersionCode > 0 && currentCode < info.minVersionCode) {
        return UpdateState.Required(info)
    }
    // Optional is suppressed only when the user dismissed exactly this latest code, so a newer
    // release shows again.
    if (info.latestVersionCode > currentCode && info.latestVersionCode != dismissedLatest) {
        return UpdateState.Optional(info)
    }
    return UpdateState.None
}

fun resolveUpdateState(
    currentCode: Int,
    required426: AppVersionInfo?,
    info: AppVersionInfo?,
    dismissedLatest: Int,
): UpdateState = required426?.let { UpdateState.Required(it) }
    ?: decideUpdate(currentCode, info, dismissedLatest)

fun parseUpdateRequired(body: String): AppVersionInfo =
    try {
        val data = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data")
        Gson().fromJson(data, AppVersionInfo::class.java) ?: AppVersionInfo()
    } catch (_: Exception) {
        AppVersionInfo()
    }
