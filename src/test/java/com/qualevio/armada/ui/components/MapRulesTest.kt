/*
 * Checks the map's pure rules: which camera move a new truck position needs, how markers are
 * diffed by id, and how a set of points becomes a fit plan.
 */
package com.qualevio.armada.ui.components

import com.qualevio.armada.data.route.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test

class MapRulesTest {
    @Test
    fun theFirstFitJumpsThenTheTruckIsFollowedByPolicy() {
        // A pending initial fit gives JUMP whatever the policy and visibility.
        assertEquals(CameraMove.JUMP, cameraMoveFor(needsInitialFit = true, policy = FollowPolicy.ALWAYS, inView = false))
        assertEquals(CameraMove.PAN, cameraMoveFor(false, FollowPolicy.ALWAYS, inView = true))
        assertEquals(CameraMove.PAN, cameraMoveFor(false, FollowPolicy.WHEN_OFFSCREEN, inView = false))
        // WHEN_OFFSCREEN pans only when the truck has left the view; NONE never moves the camera.
        assertEquals(CameraMove.NONE, cameraMoveFor(false, FollowPolicy.WHEN_OFFSCREEN, inView = true))
        assertEquals(CameraMove.NONE, cameraMoveFor(false, FollowPolicy.NONE, inView = false))
    }

    @Test
    fun markersAreDiffedById() {
        val a = TruckMarker(1, 0.0, 0.0, "A")
        val b = TruckMarker(2, 0.0, 0.0, "B")
        // On screen are ids 1 and 3, wanted are 1 and 2: only b (id 2) is added, id 3 is removed,
        // and id 1 stays untouched.
        val diff = diffMarkers(setOf(1, 3), listOf(a, b))
        assertEquals(listOf(b), diff.add)
        assertEquals(setOf(3), diff.removeIds)
    }

    @Test
    fun oneSpotIsCenteredAndSpreadPointsAreBounded() {
        assertEquals(FitPlan.None, fitPlanForPoints(emptyList()))
        // Identical points give a Center, not zero-size bounds.
        assertEquals(FitPlan.Center(-6.2, 106.8), fitPlanForPoints(listOf(LatLng(-6.2, 106.8), LatLng(-6.2, 106.8))))
        // Bounds are ordered minimum latitude -6.9, minimum longitude 106.8, maximum latitude
        // -6.2, maximum longitude 107.6.
        assertEquals(
            FitPlan.Bounds(-6.9, 106.8, -6.2, 107.6),
            fitPlanForPoints(listOf(LatLng(-6.2, 106.8), LatLng(-6.9, 107.6))),
        )
    }
}
