/*
 * Renders a numbered stop pin as one cached bitmap. icon keys on order, kind and name, and calls
 * render only on a miss. render converts the style sizes to pixels and ellipsizes the name. It
 * then sizes the bitmap to the wider of badge and pill and draws the circle, the number and the
 * pill from top to bottom. The returned anchor pins the badge centre, not the bitmap bottom, to
 * the map coordinate.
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
import android.text.TextPaint
import android.text.TextUtils
import com.qualevio.armada.data.route.RoutePoint
import com.qualevio.armada.data.route.StopKind

/** Bitmap pin stop dengan anchor vertikal (0..1) di tengah lingkaran badge. */
internal data class StopIcon(val drawable: Drawable, val anchorY: Float)

/**
 * Menggambar pin stop multi-stop menjadi satu bitmap: lingkaran berbadge (berwarna, nomor kontras)
 * di atas label nama kecil (pill berbingkai). Di-cache per (urutan, jenis, nama).
 */
internal class StopMarkerIcons(private val context: Context) {

    private val density = context.resources.displayMetrics.density
    /**
     * Entries are never removed, so each distinct order, kind and name keeps its bitmap for this
     * object's lifetime.
     */
    private val cache = HashMap<String, StopIcon>()

    fun icon(point: RoutePoint): StopIcon {
        val key = "${point.order}|${point.kind}|${point.name}"
        return cache.getOrPut(key) { render(point) }
    }

    private fun render(point: RoutePoint): StopIcon {
        val d = density
        val badge = BADGE_DP * d
        val ring = RING_DP * d
        val gap = GAP_DP * d
        val padX = PILL_PAD_X_DP * d
        val pillH = PILL_HEIGHT_DP * d

        val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = NAME_SP * d
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            color = NAVY
        }
        val maxPillW = MAX_PILL_DP * d
        // Text is capped at the pill limit minus both paddings; at density 2 that is 280 − 28 =
        // 252 px, and longer names get an ellipsis.
        val label = TextUtils.ellipsize(
            point.name, namePaint, maxPillW - padX * 2, TextUtils.TruncateAt.END
        ).toString()
        val textW = namePaint.measureText(label)
        val pillW = textW + padX * 2
        // A very short name still leaves room for the full circle.
        val totalW = maxOf(badge, pillW)

        val badgeTop = 0f
        val badgeBottom = badgeTop + badge
        val pillTop = badgeBottom + gap
        val pillBottom = pillTop + pillH
        // At density 2 this is 52 + 4 + 36 = 92 px.
        val totalH = pillBottom

        // Two extra pixels absorb fractions dropped by toInt.
        val bmp = Bitmap.createBitmap(
            totalW.toInt() + 2, totalH.toInt() + 2, Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        val cx = bmp.width / 2f

        // Lingkaran badge berwarna.
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = if (point.kind == StopKind.PICKUP) PICKUP_COLOR else DROP_COLOR
        }
        val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = ring
            color = Color.WHITE
        }
        val r = badge / 2f
        // The fill stops at the ring's inner edge, and the stroke centred half a ring inside puts
        // its outer edge exactly on r.
        c.drawCircle(cx, badgeTop + r, r - ring, fill)
        c.drawCircle(cx, badgeTop + r, r - ring / 2f, ringPaint)

        // Nomor berurutan (1,2,3,…) di atas lingkaran.
        val numPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = NUMBER_SP * d
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            color = Color.WHITE
        }
        val nm = numPaint.fontMetrics
        c.drawText(
            point.order.toString(),
            cx,
            badgeTop + r - (nm.ascent + nm.descent) / 2f,
            numPaint,
        )

        // Pill label nama (isi putih berbingkai).
        val left = cx - pillW / 2f
        val rect = RectF(left, pillTop, left + pillW, pillBottom)
        val pillFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        val pillBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = d
            color = BORDER
        }
        c.drawRoundRect(rect, pillH / 2f, pillH / 2f, pillFill)
        c.drawRoundRect(rect, pillH / 2f, pillH / 2f, pillBorder)
        val tm = namePaint.fontMetrics
        c.drawText(label, rect.centerX(), rect.centerY() - (tm.ascent + tm.descent) / 2f, namePaint)

        // Anchor vertikal tepat di pertengahan lingkaran badge.
        val anchorV = (badgeTop + r) / bmp.height
        return StopIcon(BitmapDrawable(context.resources, bmp), anchorV)
    }
}
