/*
 * Draws a truck glyph with a rounded caption pill holding the plate text below it into one bitmap,
 * and caches the result per plate and selection state. The labelled method is the entry point;
 * render computes pixel sizes from display density. It then draws the glyph centred at the top,
 * and the pill below it after a gap, with the text centred inside the pill. Finally it returns the
 * bitmap with the glyph's vertical centre as the anchor fraction.
 */
package com.qualevio.armada.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.qualevio.armada.R
import kotlin.math.max

/**
 * Sizes are in dp and are each multiplied by display density in render.
 */
private const val DISC_DP = 36f
private const val TRUCK_GAP_DP = 3f
private const val TRUCK_PILL_HEIGHT_DP = 20f
private const val TRUCK_PILL_PAD_X_DP = 8f
private const val TEXT_SP = 11f
private val TRUCK_NAVY = 0xFF1E4E79.toInt()
private val PRIMARY = 0xFF034C9D.toInt()
private val TRUCK_BORDER = 0x33000000

/** A marker bitmap with the vertical anchor (0..1) that lands on the geo-point. */
data class LabelledIcon(val drawable: Drawable, val anchorY: Float)

/**
 * Builds (and caches) the truck glyph + plate caption drawable. The pill is filled with
 * the primary color when selected. The glyph sits above the pill; the returned anchorV
 * is the glyph's vertical center so a geo-point lands on the marker even when the pill is wider.
 */
class TruckMarkerIcons(private val context: Context) {
    /**
     * The scale factor applied to every size constant above to get pixels.
     */
    private val density = context.resources.displayMetrics.density
    /**
     * Entries are only ever added, so each plate and state pair keeps its bitmap for the life of
     * this object.
     */
    private val cache = HashMap<String, LabelledIcon>()

    /**
     * Keyed as plate plus "|" plus the flag, so a repeated call returns the same LabelledIcon and
     * drawable instance.
     */
    fun labelled(plate: String, selected: Boolean): LabelledIcon =
        cache.getOrPut(plate + "|" + selected) { render(plate, selected) }

    private fun render(plate: String, selected: Boolean): LabelledIcon {
        val discPx = (DISC_DP * density).toInt()
        val padPx = TRUCK_PILL_PAD_X_DP * density
        val heightPx = TRUCK_PILL_HEIGHT_DP * density
        val gapPx = TRUCK_GAP_DP * density

        val textPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = TEXT_SP * density
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
                color = if (selected) Color.WHITE else TRUCK_NAVY
            }
        val textWidthPx = textPaint.measureText(plate)
        // The width is the wider of the disc and the padded text, plus 2px. At density 2 with 60px
        // of text: max(72, 60+32) = 92, giving 94. The height is 72+6+40+2 = 120.
        val bmpW = max(discPx.toFloat(), textWidthPx + padPx * 2).toInt() + 2
        val bmpH = (discPx + gapPx + heightPx).toInt() + 2

        val bitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // mutate keeps setBounds here from affecting other users of the same resource. The !!
        // throws if the resource cannot be loaded.
        val glyph =
            ContextCompat.getDrawable(context, R.drawable.ic_truck_marker)!!.mutate()
        glyph.setBounds((bmpW - discPx) / 2, 0, (bmpW + discPx) / 2, discPx)
        glyph.draw(canvas)

        // The pill is as wide as the text plus padding on both sides and is centred horizontally.
        // It starts just under the disc and the gap.
        val pillRect =
            RectF(
                (bmpW - textWidthPx) / 2 - padPx,
                discPx + gapPx,
                (bmpW + textWidthPx) / 2 + padPx,
                discPx + gapPx + heightPx,
            )
        val fill =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = if (selected) PRIMARY else Color.WHITE
            }
        val stroke =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = density
                color = TRUCK_BORDER
            }
        // A corner radius of half the height gives fully round ends. The fill is drawn before the
        // stroke so the outline stays on top.
        canvas.drawRoundRect(pillRect, heightPx / 2, heightPx / 2, fill)
        canvas.drawRoundRect(pillRect, heightPx / 2, heightPx / 2, stroke)

        // Shifting the baseline by half of ascent plus descent centres the text vertically on the
        // pill's centre.
        val fm = textPaint.fontMetrics
        canvas.drawText(
            plate,
            pillRect.centerX(),
            pillRect.centerY() - (fm.ascent + fm.descent) / 2,
            textPaint,
        )

        // The anchor is the disc centre as a fraction of bitmap height, e.g. 36/120 = 0.3, so the
        // geo-point sits on the glyph rather than the pill.
        val anchorV = (discPx / 2f) / bmpH
        return LabelledIcon(BitmapDrawable(context.resources, bitmap), anchorV)
    }
}
