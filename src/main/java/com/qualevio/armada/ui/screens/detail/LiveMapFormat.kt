package com.qualevio.armada.ui.screens.detail

import java.net.URLEncoder
import kotlin.math.roundToInt

// Below this the vehicle is treated as stopped.
private const val STOPPED_BELOW_MPS = 0.5

/** Human label for a speed: km/h, or “Berhenti” when it is standing still. */
fun formatSpeedKmh(speedMps: Double?): String
{
    if (speedMps == null) return "-"
    if (speedMps < STOPPED_BELOW_MPS) return "Berhenti"
    // For example, 10 m/s × 3.6 = 36 km/jam, and exactly 0.5 m/s shows as 2.
    val kmh = (speedMps * 3.6).roundToInt()
    return "$kmh km/jam"
}

/**
 * Builds a `geo:` URI that pins a labelled point at the given coordinate using the
 * `q=lat,lng(label)` form. Parentheses are stripped from the label and an empty label
 * falls back to "Armada".
 */
fun geoUri(latitude: Double, longitude: Double, label: String): String
{
    // Parentheses would end the label early inside the q=lat,lng(label) form.
    val safeLabel = label
        .replace("(", "")
        .replace(")", "")
        .trim()
        .ifEmpty { "Armada" }
    // URLEncoder turns spaces into '+', which become %20 here.
    val encodedLabel = URLEncoder.encode(safeLabel, "UTF-8").replace("+", "%20")

    return "geo:$latitude,$longitude?q=$latitude,$longitude($encodedLabel)"
}
