package com.qualevio.armada.ui.screens.manager

import com.qualevio.armada.data.model.DashboardRecap
import com.qualevio.armada.data.model.DashboardRunningTrip
import com.qualevio.armada.data.model.RecapPeriod
import com.qualevio.armada.ui.components.parseServerTimestamp
import kotlin.math.roundToInt

// Pure formatting helpers for the manager dashboard (no viewmodel state).

/** Map a [RecapRange] tab to its [RecapPeriod] from the parsed [DashboardRecap]. */
fun recapFor(recap: DashboardRecap?, range: RecapRange): RecapPeriod? = when (range) {
    RecapRange.TODAY -> recap?.today
    RecapRange.WEEK -> recap?.week
    RecapRange.MONTH -> recap?.month
}

/** Default quick-select range. */
val DEFAULT_RECAP_RANGE: RecapRange = RecapRange.WEEK

/**
 * #1..#N pin numbers for [trips], keyed by [DashboardRunningTrip.requestId] in list order.
 */
fun pinNumbers(trips: List<DashboardRunningTrip>): Map<Int, Int> =
    trips.withIndex().associate { (i, trip) -> trip.requestId to i + 1 }

/** Elapsed running time as an `Nm` / `Nj MMm` label since [startedAt].
 *  Null when the timestamp is missing/unparseable or in the future. */
fun runningSince(startedAt: String?, nowMillis: Long): String? {
    val started = startedAt?.let { parseServerTimestamp(it) } ?: return null
    // A start after now would give a negative duration, so it yields null instead.
    if (started > nowMillis) return null
    // Integer division floors to whole minutes: 3,900,000 ms gives 65, shown as "1j 05m".
    val totalMin = (nowMillis - started) / 60000
    return if (totalMin < 60) "${totalMin}m" else "${totalMin / 60}j ${(totalMin % 60).toString().padStart(2, '0')}m"
}

/** Recap trend delta text vs the prior period: "↑ 18%" / "↓ 18%" /
 *  "0%" / null when null. */
fun deltaLabel(pct: Double?): String? {
    if (pct == null) return null
    // Rounding comes before the sign check, so 0.4 shows "0%" and -0.6 shows "↓ 1%".
    val r = pct.roundToInt()
    return when {
        r > 0 -> "↑ $r%"
        r < 0 -> "↓ ${-r}%"
        else -> "0%"
    }
}

/** "Sedang jalan (N)" — the running-list header count. */
fun runningHeader(count: Int): String = "Sedang jalan ($count)"
