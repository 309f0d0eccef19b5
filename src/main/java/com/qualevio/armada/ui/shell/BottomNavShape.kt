/*
 * Draws a bottom bar outline whose top corners are rounded and whose top edge has a circular notch
 * cut at the centre. createOutline starts from the full rounded rectangle, subtracts the dock
 * circle, then subtracts a small sliver on each side of the notch to round its shoulders.
 */
package com.qualevio.armada.ui.shell

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class BottomNavShape(
    private val cornerRadius: Float,
    private val dockRadius: Float
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val path = Path().apply {
            // Top bar corners
            addRoundRect(RoundRect(Rect(Offset.Zero, Offset(size.width, size.height)), topLeft = CornerRadius(cornerRadius), topRight = CornerRadius(cornerRadius)))
        }

        // Membuat lekukan di tengah
        val startX = size.width / 2 - dockRadius + SHOULDER_OVERLAP
        // The shoulder edges sit SHOULDER_OVERLAP inside the notch: with width 400 and dockRadius
        // 40, the notch spans x 160 to 240, while startX is 164 and endX is 236.
        val endX = size.width / 2 + dockRadius - SHOULDER_OVERLAP

        val leftShoulder = Path().apply {
            addRoundRect(RoundRect(Rect(Offset.Zero, Offset(startX, size.height)), topLeft = CornerRadius(cornerRadius)))
        }
        val leftConnector = Path().apply {
            addRoundRect(RoundRect(Rect(Offset.Zero, Offset(startX, size.height)), topLeft = CornerRadius(cornerRadius), topRight = CornerRadius(SHOULDER_RADIUS)))
        }
        // Both rects share the same top-left rounding, so the difference is only the sliver
        // between a square top-right corner and a SHOULDER_RADIUS one at startX; the right side
        // mirrors this at endX.
        val leftPath = Path.combine(PathOperation.Difference, leftShoulder, leftConnector)

        val rightShoulder = Path().apply {
            addRoundRect(RoundRect(Rect(Offset(endX, 0f), Offset(size.width, size.height)), topRight = CornerRadius(cornerRadius)))
        }
        val rightConnector = Path().apply {
             addRoundRect(RoundRect(Rect(Offset(endX, 0f), Offset(size.width, size.height)), topLeft = CornerRadius(SHOULDER_RADIUS), topRight = CornerRadius(cornerRadius)))
        }
        val rightPath = Path.combine(PathOperation.Difference, rightShoulder, rightConnector)

        val dock = Path().apply {
             // The circle is centred on the top edge, so only its lower half overlaps the bar and
             // the notch is dockRadius deep.
             addOval(Rect(size.width / 2 - dockRadius, -dockRadius, size.width / 2 + dockRadius, dockRadius))
        }

        // Gabungkan semua bagian
        val withDock = Path.combine(PathOperation.Difference, path, dock)
        // Removing the slivers rounds the sharp corners where the top edge meets the notch; the
        // constants are raw pixels and ignore density.
        val withLeftShoulder = Path.combine(PathOperation.Difference, withDock, leftPath)
        val withBothShoulders = Path.combine(PathOperation.Difference, withLeftShoulder, rightPath)
        return Outline.Generic(withBothShoulders)
    }

    private companion object {
        const val SHOULDER_OVERLAP = 4f
        const val SHOULDER_RADIUS = 32f
    }
}
