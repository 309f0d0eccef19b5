/*
 * Compresses a photo for a trip field note through PodImageProcessor with the watermark on, taking
 * location and stop type from the trip's active stop, which may be null.
 */
package com.qualevio.armada.ui.screens.detail

import android.content.Context
import android.net.Uri
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import java.io.File

fun prepareFieldNotePhoto(
    context: Context,
    source: Uri,
    trip: TripItem
): File? {
    val activeStop = activeStopForTrip(trip)
    return PodImageProcessor.compress(
        context = context,
        source = source,
        tripId = trip.requestId,
        locationName = activeStop?.locationName,
        driverName = trip.driverName,
        platNo = trip.platNo,
        applyWatermark = true,
        stopType = activeStop?.stopType
    )
}
