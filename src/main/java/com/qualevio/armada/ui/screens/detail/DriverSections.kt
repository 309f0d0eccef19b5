/*
 * Builds the driver's sections of a trip detail screen: a stop progress strip, a collapsible card,
 * a proof list, a finished card, and task cards for opening a task, starting the trip or heading
 * to a stop. TaskStartCard, StartTripCard and HeadingCard share TaskCardFrame for layout and
 * TaskHeader for their prefix, title and meta line. Trip actions go back to the caller through the
 * onOpenTask, onStart and onArrived callbacks; StartTripCard passes onStart through a location
 * gate first. Opening a stop in a maps app is handled here with a geo URI intent.
 */
package com.qualevio.armada.ui.screens.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.PulsingHalo
import com.qualevio.armada.ui.components.StatusPill
import com.qualevio.armada.ui.components.rememberLocationGate
import com.qualevio.armada.ui.components.StartTripGateTexts
import com.qualevio.armada.ui.theme.Success

/**
 * Row-scoped content for the open-task button in TaskStartCard; as a top-level value it is one
 * lambda instance that every recomposition reuses.
 */
val bukaTugasButtonContent: @Composable (RowScope.() -> Unit) = {
    Text("Buka Tugas")
}

/**
 * One diameter for all four dot states and for the halo behind the current dot, so every dot takes
 * the same width in the connector row.
 */
private val JourneyDotSize = 24.dp

/**
 * Compact strip of the trip's stops: a header with the journey label and status
 * pill, a row of dots joined by connectors, and a "Muat"/"Bongkar" label under
 * each dot.
 *
 * Renders nothing when the trip has no journey dots.
 */
@Composable
fun StopJourneyStrip(trip: TripItem) {
    // The dots list drives both rows below. With no dots the function returns before ArmadaCard is
    // called, so the caller gets no empty card.
    val dots = journeyDots(trip)
    if (dots.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    ArmadaCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The journey label is upper-cased when drawn; the status pill sits at the far end
                // of the same row through SpaceBetween.
                Text(
                    journeyLabel(trip).uppercase(),
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                )
                StatusPill(trip.status, compact = true)
            }
            // Dots and connectors alternate, so n dots give n − 1 weighted bars that split the
            // space left over equally. For example, 3 dots give 2 bars, each taking half of the
            // width not used by the dots.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                dots.forEachIndexed { i, dot ->
                    JourneyDotView(dot)
                    // Checking against lastIndex skips a trailing bar and keeps dots[i + 1] inside
                    // the list.
                    if (i < dots.lastIndex) {
                        // Connector turns green once the next stop is no longer pending.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(2.dp)
                                .background(
                                    if (dots[i + 1].state != StepState.PENDING) Success
                                    else cs.outlineVariant
                                ),
                        )
                    }
                }
            }
            // Stop kind under each dot; the current stop is highlighted.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The labels are spread with SpaceBetween rather than weights, so the first and
                // last labels sit at the row edges, as the first and last dots do.
                dots.forEach { dot ->
                    val isCurrent = dot.state == StepState.CURRENT
                    Text(
                        text = if (dot.isPickup) "Muat" else "Bongkar",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isCurrent) cs.primary else cs.onSurfaceVariant,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/** Draws one journey dot at [JourneyDotSize]: done (filled check), current
 *  (primary + [PulsingHalo]), pending and failed (hollow outlineVariant ring). */
@Composable
private fun JourneyDotView(dot: JourneyDot) {
    val cs = MaterialTheme.colorScheme
    // Only the done dot replaces the stop number with a check; the other three states draw
    // dot.order as text.
    when (dot.state) {
        StepState.DONE -> Box(
            modifier = Modifier.size(JourneyDotSize).clip(CircleShape).background(Success),
            contentAlignment = Alignment.Center,
        ) {
            // The check hides the stop number, so the content description carries it instead.
            Icon(Icons.Filled.Check, "Stop ${dot.order} selesai", modifier = Modifier.size(14.dp),
                tint = Color.White)
        }
        // The halo and the filled dot are stacked in a Box of the same size; the halo is emitted
        // first, so the numbered dot draws on top of it.
        StepState.CURRENT -> Box(Modifier.size(JourneyDotSize), contentAlignment = Alignment.Center) {
            PulsingHalo(cs.primary, JourneyDotSize)
            Box(
                modifier = Modifier.size(JourneyDotSize).clip(CircleShape).background(cs.primary),
                contentAlignment = Alignment.Center,
            ) {
                Text("${dot.order}", color = cs.onPrimary,
                    style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
            }
        }
        StepState.PENDING -> Box(
            modifier = Modifier.size(JourneyDotSize)
                .border(2.dp, cs.outlineVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("${dot.order}", color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        }
        StepState.FAILED -> Box(
            modifier = Modifier.size(JourneyDotSize)
                .border(2.dp, cs.outlineVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("${dot.order}", color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * A titled card that is collapsed to its title row by default. The expanded
 * state is kept with [rememberSaveable], keyed by [title].
 */
@Composable
fun CollapsibleCard(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The flag is saved with the instance state, so it survives configuration changes. Because
    // title is an input, a new title resets the card to collapsed.
    var expanded by rememberSaveable(title) { mutableStateOf(false) }
    ArmadaCard(modifier.fillMaxWidth()) {
        // Tapping the title row toggles the body.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // The arrow and its description name what a tap will do: "Buka " plus the title while
            // collapsed, "Tutup " plus the title while expanded.
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = "${if (expanded) "Tutup " else "Buka "}$title",
            )
        }
        // The body is composed only while expanded; after the exit animation AnimatedVisibility
        // removes it from composition, so content is rebuilt on each opening.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) { content() }
        }
    }
}

/**
 * One green-check line per completed stop (muat/bongkar · stop name), followed
 * by the completion time and SJ numbers when any are present.
 */
@Composable
fun ProofList(entries: List<ProofEntry>) {
    // Entries are drawn in the given order, without sorting or removing duplicates; an empty list
    // draws nothing.
    entries.forEach { entry ->
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Success, modifier = Modifier.size(16.dp))
                val kind = if (entry.isPickup) "Muat" else "Bongkar"
                Text(
                    text = "$kind · ${entry.stopName}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // An empty SJ list becomes null rather than an empty string, so it drops out of
            // listOfNotNull on the next line.
            val sjLine = entry.sjNos.takeIf { it.isNotEmpty() }?.joinToString(", ")
            // The parts are joined with a middle dot, skipping any that are null. A time and SJ
            // numbers "A" and "B" give "time · A, B"; with neither part present the result is
            // empty and the sub line is skipped.
            val sub = listOfNotNull(entry.completedAt, sjLine).joinToString(" · ")
            if (sub.isNotEmpty()) {
                // The 22dp start inset is the 16dp icon plus the 6dp row gap, so the sub line
                // starts under the stop text.
                Text(
                    text = sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 22.dp),
                )
            }
        }
    }
}

/** Card shown when the whole trip is done: check icon, title and summary. */
@Composable
fun FinishedCard(trip: TripItem) {
    // The 40dp icon has no description, so screen readers only read the title and summary.
    ArmadaCard(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Success, modifier = Modifier.size(40.dp))
            Text(finishedTitle(trip), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(finishedSummary(trip), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Card for a trip that is started from its task: it has no start action of its own, only a button
 * that calls onOpenTask.
 */
@Composable
fun TaskStartCard(onOpenTask: () -> Unit) {
    TaskCardFrame {
        TaskHeader(
            prefix = "Siap berangkat",
            title = "Mulai melalui tugas",
            meta = "Trip ini bagian dari tugas. Buka tugas untuk memeriksa dan memulai perjalanan.",
        )
        ArmadaButton(
            onClick = onOpenTask,
            modifier = Modifier.fillMaxWidth(),
            content = bukaTugasButtonContent,
        )
    }
}

/**
 * busy both disables the button and changes its text, so no further taps reach gate.run while the
 * caller reports a start in progress.
 */
@Composable
fun StartTripCard(stage: DriverStage.ReadyToStart, busy: Boolean, onStart: () -> Unit) {
    // The button calls gate.run, not onStart directly. onStart is handed to the gate as its
    // onReady callback, so the trip only starts through the gate.
    val gate = rememberLocationGate(StartTripGateTexts, onReady = onStart)
    TaskCardFrame {
        TaskHeader(
            prefix = "Siap berangkat",
            title = stopDisplayName(stage.stop),
            meta = "Mulai trip sebelum menuju lokasi pickup.",
        )
        Text(
            text = "Waktu operasional dan lokasi mulai tercatat setelah trip dimulai.",
            style = MaterialTheme.typography.bodySmall,
        )
        ArmadaButton(
            onClick = gate.run,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) {
            Text(if (busy) "Memulai trip..." else "Mulai Trip")
        }
        // A message from the gate is shown under the button in the error colour; with null,
        // nothing is drawn.
        gate.message?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
fun HeadingCard(stage: DriverStage.Heading, trip: TripItem, onArrived: () -> Unit) {
    val context = LocalContext.current
    val stop = stage.stop
    val name = stopDisplayName(stop)
    // qty is trimmed, so a load made only of spaces counts as empty and TaskHeader gets a null
    // meta.
    val qty = stop.qty.trim()
    TaskCardFrame {
        TaskHeader(
            prefix = headingLabel(stage),
            title = name,
            meta = qty.takeIf { it.isNotEmpty() }?.let { "Muatan: $it" },
        )
        // headingSjInfo may return null; then no SJ line is drawn.
        headingSjInfo(trip, stop)?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // A stop with coordinates can be opened in a maps app.
        val lat = stop.latitude
        val lng = stop.longitude
        // A stop missing either coordinate gets no maps button. Copying them into locals lets the
        // null check carry into the click lambda as non-null Doubles.
        if (lat != null && lng != null) {
            ArmadaOutlinedButton(
                onClick = { openMaps(context, lat, lng, name) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Buka di Maps")
            }
        }
        // The spacer adds 8dp on top of the frame's 8dp spacing, which sets the arrive button
        // further apart from the lines above.
        Spacer(Modifier.height(8.dp))
        ArmadaButton(
            onClick = onArrived,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(headingActionLabel(stage))
        }
    }
}

/**
 * Opens the geo URI from geoUri in any app that handles it. startActivity throws
 * ActivityNotFoundException when no such app is installed; that case shows a short toast instead
 * of crashing.
 */
private fun openMaps(context: Context, lat: Double, lng: Double, label: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri(lat, lng, label)))
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Tidak ada aplikasi peta terpasang", Toast.LENGTH_SHORT).show()
    }
}
/** Card frame shared by the driver's task cards: a full-width card with padded, spaced content. */
@Composable
fun TaskCardFrame(content: @Composable ColumnScope.() -> Unit) {
    // The caller's content becomes the Column's own content, so its children get the 16dp padding
    // and the 8dp spacing without a nested layout.
    ArmadaCard(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

/** Task card heading: a small uppercase prefix, the title, and an optional meta line. */
@Composable
fun TaskHeader(prefix: String, title: String, meta: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            prefix.uppercase(),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // A null meta leaves only the prefix and title; HeadingCard passes null when the trimmed
        // qty is empty.
        meta?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
