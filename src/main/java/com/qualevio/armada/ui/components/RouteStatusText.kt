package com.qualevio.armada.ui.components

import com.qualevio.armada.data.route.RouteNote

/**
 * The user-facing wording for a documented route-plan gap.
 */
fun routeNoteText(note: RouteNote): String =
    when (note) {
        // This when has no else branch, so a new RouteNote needs its wording here before it
        // compiles.
        RouteNote.NoCoordinates -> "Koordinat lokasi belum diisi"
        RouteNote.LoadFailed -> "Rute belum dapat dimuat"
    }
