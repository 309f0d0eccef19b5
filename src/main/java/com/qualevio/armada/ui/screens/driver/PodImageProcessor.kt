/*
 * Turns a photo picked from the gallery or camera into a small, upright JPEG with a timestamp
 * overlay, and saves it in a cache folder. compress drives the work: it reads the image bounds,
 * picks a decode sample with sampleSize, and then scales and rotates the bitmap in one matrix
 * using scaledSize and rotationDegrees. parseTimemarkInfo then builds the overlay text, and
 * applyTimemarkWatermark draws it before the JPEG is written under getInspectionsDir. The object
 * keeps no mutable state. applyWatermark and formatWatermarkLines offer a simpler boxed caption,
 * and decodePreview reads saved files back at a reduced size.
 */
package com.qualevio.armada.ui.screens.driver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.roundToInt

object PodImageProcessor {
    const val INSPECTIONS_DIR_NAME = "inspections"
    const val MAX_EDGE_PX = 1600
    const val JPEG_QUALITY = 70

    /**
     * Hitung ukuran hasil scale agar sisi terpanjang <= maxEdge.
     * Aspect ratio selalu dipertahankan. Mengembalikan (width, height).
     */
    fun scaledSize(width: Int, height: Int, maxEdge: Int): Pair<Int, Int> {
        // Returns the input size unchanged when it already fits, so callers can tell whether
        // scaling is needed by comparing widths. Example: 4000x3000 with maxEdge 1600 gives a
        // ratio of 0.4 and a result of 1600x1200.
        val longEdge = maxOf(width, height)
        if (longEdge <= maxEdge) return width to height
        val ratio = maxEdge.toFloat() / longEdge.toFloat()
        // The floor of 1 stops an extreme panorama from rounding to zero. For example, 4000x1
        // becomes 1600x0.4, which rounds to 0 and is then raised to 1.
        val w = (width * ratio).roundToInt().coerceAtLeast(1)
        val h = (height * ratio).roundToInt().coerceAtLeast(1)
        return w to h
    }

    /**
     * Hitung power-of-2 inSampleSize agar hasil decode mendekati [maxEdge]
     * (sebelum scale presisi) sehingga tidak menghabiskan memory untuk foto besar.
     */
    fun sampleSize(width: Int, height: Int, maxEdge: Int): Int {
        // A failed bounds decode reports -1 sizes, and this returns 1 for them, so decoding still
        // goes ahead without sampling.
        if (width <= 0 || height <= 0) return 1
        var sample = 1
        var longEdge = maxOf(width, height)
        // Doubles only while the halved edge still reaches maxEdge, so the decoded image is never
        // smaller than maxEdge. Example: 4000x3000 with 1600: 4000/2=2000 passes, 4000/4=1000
        // fails, so the sample is 2 and the decode is about 2000x1500.
        while (longEdge / (sample * 2) >= maxEdge) {
            sample *= 2
        }
        return sample
    }

    fun formatCoordinates(lat: Double?, lng: Double?, fallback: String = "-"): String {
        if (lat == null || lng == null) return fallback
        // Locale.US keeps a dot as the decimal separator whatever the device locale, with six
        // decimals for each value.
        return "%.6f, %.6f".format(Locale.US, lat, lng)
    }

    fun formatTimestampWithWib(timestamp: String?): String {
        // Null, empty and whitespace-only input all become "- WIB". The suffix check ignores case,
        // so a timestamp that already ends in WIB is not given a second one.
        val clean = timestamp?.trim().orEmpty()
        if (clean.isBlank()) return "- WIB"
        return if (clean.endsWith("WIB", ignoreCase = true)) clean else "$clean WIB"
    }

    fun currentWibTimestamp(timeMillis: Long = System.currentTimeMillis()): String {
        // The pattern matches the first entry in parseTimemarkInfo's list, so a value built here
        // parses back to the same instant.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("Asia/Jakarta")
        }
        return format.format(Date(timeMillis))
    }

    /**
     * Builds three caption lines: trip id, time with the WIB suffix from formatTimestampWithWib,
     * and coordinates with gpsFallback when either value is null.
     */
    fun formatWatermarkLines(
        requestId: Int,
        timestamp: String,
        lat: Double?,
        lng: Double?,
        gpsFallback: String = "-"
    ): List<String> = listOf(
        "CONTOSO CARGO - TRIP #$requestId",
        "Waktu: ${formatTimestampWithWib(timestamp)}",
        "GPS: ${formatCoordinates(lat, lng, fallback = gpsFallback)}"
    )

    /** Data untuk gaya timemark/watermark yang modern */
    data class TimemarkInfo(
        val timeFormatted: String,       // 21.53
        val dateFormatted: String,       // 7 Juli 2025
        val dayFormatted: String,        // Senin
        val locationName: String,
        val vehicleDriverText: String,
        val gpsCoordinates: String = "-", // -6.123456, 106.123456
        val brandText: String = "Contoso - Fleet",
        val noteBadge: String = vehicleDriverText,
    )

    fun parseTimemarkInfo(
        timestamp: String?,
        locationName: String?,
        driverName: String?,
        platNo: String?,
        brandText: String = "Contoso - Fleet",
        lat: Double? = null,
        lng: Double? = null,
        stopType: String? = null
    ): TimemarkInfo {
        // removeSuffix is case-sensitive, so it strips exactly the "WIB" that
        // formatTimestampWithWib appends.
        val cleanTimestamp = timestamp?.trim()?.removeSuffix("WIB")?.trim()

        val formats = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS"
        )

        var utcDate: Date? = null
        if (!cleanTimestamp.isNullOrBlank()) {
            // Patterns are tried in order and the first successful parse wins. A failed pattern
            // throws, and the loop moves on to the next one. A parse may stop before the end of
            // the text, so the patterns with a zone come before those that would skip it.
            for (pattern in formats) {
                try {
                    // Patterns without an offset are read as Jakarta local time, while the XXX
                    // patterns take their zone from the text. isLenient=false rejects out-of-range
                    // fields instead of rolling them over.
                    val format = SimpleDateFormat(pattern, Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("Asia/Jakarta")
                        isLenient = false
                    }
                    utcDate = format.parse(cleanTimestamp)
                    if (utcDate != null) break
                } catch (_: Exception) {
                    // Coba format berikutnya.
                }
            }
        }

        // If nothing parses, or the timestamp is missing, the overlay silently shows the current
        // time instead.
        val date = utcDate ?: Date()
        val jakartaTz = TimeZone.getTimeZone("Asia/Jakarta")
        // Month and day names come from the Indonesian locale, while the time uses Locale.US with
        // a dot between hour and minute, for example 21.53.
        val indoLocale = Locale.forLanguageTag("id-ID")

        val timeFormat = SimpleDateFormat("HH.mm", Locale.US).apply {
            this.timeZone = jakartaTz
        }
        val timeFormatted = timeFormat.format(date)

        val dateFormat = SimpleDateFormat("d MMMM yyyy", indoLocale).apply {
            this.timeZone = jakartaTz
        }
        var dateFormatted = dateFormat.format(date)
        // Capitalises the first letter of every space-separated word, so the month name starts
        // with a capital whatever case the locale returns.
        dateFormatted = dateFormatted.split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { it.uppercase(indoLocale) }
        }

        val dayFormat = SimpleDateFormat("EEEE", indoLocale).apply {
            this.timeZone = jakartaTz
        }
        var dayFormatted = dayFormat.format(date)
        // Removes both straight and curly apostrophes from the day name before capitalising it.
        dayFormatted = dayFormatted.replace("'", "").replace("’", "")
        dayFormatted = dayFormatted.replaceFirstChar { it.uppercase(indoLocale) }

        var cleanLocation = locationName?.trim().orEmpty()
        // A blank or "-" location falls back to a "GPS: lat, lng" line, or to "-" when either
        // coordinate is missing.
        if (cleanLocation.isBlank() || cleanLocation == "-") {
            cleanLocation = if (lat != null && lng != null) {
                "GPS: ${formatCoordinates(lat, lng)}"
            } else {
                "-"
            }
        } else {
            val type = stopType?.trim()?.lowercase(Locale.ROOT)
            // The prefix is added only when the name does not already start with that word,
            // ignoring case. So "Pickup Gudang" stays as it is, while "Gudang" becomes "Pickup:
            // Gudang". Stop types other than pickup and drop leave the name untouched.
            if (type == "pickup" && !cleanLocation.startsWith("pickup", ignoreCase = true)) {
                cleanLocation = "Pickup: $cleanLocation"
            } else if (type == "drop" && !cleanLocation.startsWith("drop", ignoreCase = true)) {
                cleanLocation = "Drop: $cleanLocation"
            }
        }

        // Values that are blank after trimming count as missing. This gives "plate - driver",
        // either value alone, or "-".
        val cleanPlat = platNo?.trim().takeIf { !it.isNullOrBlank() }
        val cleanDriver = driverName?.trim().takeIf { !it.isNullOrBlank() }
        val cleanVehicleDriver = when {
            cleanPlat != null && cleanDriver != null -> "$cleanPlat - $cleanDriver"
            cleanPlat != null -> cleanPlat
            cleanDriver != null -> cleanDriver
            else -> "-"
        }

        // gpsCoordinates always uses "-" as its fallback, which applyTimemarkWatermark reads as
        // having no coordinate line. noteBadge is not passed, so it takes its default.
        return TimemarkInfo(
            timeFormatted = timeFormatted,
            dateFormatted = dateFormatted,
            dayFormatted = dayFormatted,
            locationName = cleanLocation,
            vehicleDriverText = cleanVehicleDriver,
            gpsCoordinates = formatCoordinates(lat, lng, fallback = "-"),
            brandText = brandText.ifBlank { "Contoso - Fleet" }
        )
    }

    private fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
        // Blank text comes back as a single line so callers always get at least one entry to draw.
        if (text.isBlank()) return listOf(text)
        
        val result = mutableListOf<String>()
        // Explicit newlines are kept as hard breaks. Each segment is then wrapped on its own.
        val existingLines = text.split("\n")
        
        for (line in existingLines) {
            if (paint.measureText(line) <= maxWidth) {
                result.add(line)
                continue
            }
            
            val words = line.split(" ")
            val currentLine = StringBuilder()
            
            for (word in words) {
                // Greedy packing: words are added to the current line until the next word would
                // make it wider than maxWidth.
                val testLine = if (currentLine.isEmpty()) word else currentLine.toString() + " " + word
                if (paint.measureText(testLine) <= maxWidth) {
                    currentLine.clear()
                    currentLine.append(testLine)
                } else {
                    if (currentLine.isNotEmpty()) {
                        result.add(currentLine.toString())
                        currentLine.clear()
                    }
                    // A single word wider than maxWidth is cut into as many characters as fit per
                    // line. Only its last piece goes into currentLine, so following words can
                    // still join that piece.
                    if (paint.measureText(word) > maxWidth) {
                        // Very long word, split character by character
                        var partial = StringBuilder()
                        for (char in word) {
                            val testPartial = partial.toString() + char
                            if (paint.measureText(testPartial) <= maxWidth) {
                                partial.append(char)
                            } else {
                                if (partial.isNotEmpty()) {
                                    result.add(partial.toString())
                                    partial.clear()
                                }
                                partial.append(char)
                            }
                        }
                        currentLine.append(partial)
                    } else {
                        currentLine.append(word)
                    }
                }
            }
            if (currentLine.isNotEmpty()) {
                result.add(currentLine.toString())
            }
        }
        
        // Returns the original text when the wrapping loop added no line.
        return if (result.isEmpty()) listOf(text) else result
    }

    /**
     * Timemark: blok info di pojok kiri-bawah dengan teks putih tebal,
     * bayangan halus agar terbaca di pemandangan terang, tanpa kotak latar.
     */
    fun applyTimemarkWatermark(sourceBitmap: Bitmap, info: TimemarkInfo): Bitmap {
        // A mutable source is drawn on in place, so the caller's bitmap is changed and returned.
        // An immutable source is first copied to ARGB_8888.
        val mutable = if (sourceBitmap.isMutable) {
            sourceBitmap
        } else {
            sourceBitmap.copy(Bitmap.Config.ARGB_8888, true) ?: sourceBitmap
        }
        val canvas = Canvas(mutable)
        val w = mutable.width.toFloat()
        val h = mutable.height.toFloat()
        val minDim = minOf(w, h)

        // All sizes scale with the shorter side and have pixel floors for small images. Example:
        // for 1600x1200, minDim is 1200, so margin is 48, time is 66, date is about 27.7 and
        // location is 33.6.
        val margin = max(16f, minDim * 0.04f)
        val maxTextWidth = w - margin * 2
        val shadowRadius = max(2f, minDim * 0.005f)
        val shadowColor = Color.argb(220, 0, 0, 0)

        // Ukuran teks dan paint untuk seluruh blok timemark.
        val timeSize = max(28f, minDim * 0.055f)
        val dateSize = max(13f, timeSize * 0.42f)
        val locSize = max(15f, minDim * 0.028f)
        val vehicleSize = max(14f, minDim * 0.026f)
        val coordinateSize = max(13f, minDim * 0.024f)

        val timePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = timeSize
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }
        val datePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = dateSize
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }
        val locPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = locSize
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }
        val vehiclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = vehicleSize
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }
        val coordinatePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = coordinateSize
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }
        val brandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; textSize = max(16f, minDim * 0.032f)
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(shadowRadius, 1f, 2f, shadowColor)
        }

        // Ukur ketinggian tiap elemen.
        val timeFm = timePaint.fontMetrics
        val timeH = timeFm.descent - timeFm.ascent
        val dateFm = datePaint.fontMetrics
        val dateH = dateFm.descent - dateFm.ascent
        val locFm = locPaint.fontMetrics
        val locH = locFm.descent - locFm.ascent
        val vehicleFm = vehiclePaint.fontMetrics
        val coordinateFm = coordinatePaint.fontMetrics
        val brandFm = brandPaint.fontMetrics
        val gap = locSize * 0.2f
        // The "-" check matches the fallback set by parseTimemarkInfo, so a missing position
        // leaves out the whole monospace coordinate row.
        val hasCoordinate = info.gpsCoordinates.isNotBlank() && info.gpsCoordinates != "-"
        val coordinateGap = minDim * 0.014f

        // Tanggal + hari ditumpuk di kanan waktu.
        val timeW = timePaint.measureText(info.timeFormatted)
        val tanggalGap = timeSize * 0.18f
        // The date column starts just right of the measured time text, so a wider time string
        // pushes it further right.
        val dateX = margin + timeW + tanggalGap
        val infoBlockGap = dateSize * 0.15f
        // The info block is as tall as the larger of the time line and the two stacked date lines
        // with their gap.
        val infoBlockH = max(timeH, dateH * 2 + infoBlockGap)

        val locationLines = wrapText(info.locationName, locPaint, maxTextWidth)
        val locationAreaH = locH * locationLines.size + (locationLines.size - 1) * gap
        // The layout is worked out from the bottom edge upward in this order: coordinates (if
        // any), vehicle and driver, location lines, the time and date block, and then the brand.
        // coordinateGap separates each row.
        var cursorY = h - margin

        var coordinateBaseline = 0f
        if (hasCoordinate) {
            coordinateBaseline = cursorY - coordinateFm.descent
            cursorY = coordinateBaseline + coordinateFm.ascent - coordinateGap
        }

        val vehicleBaseline = cursorY - vehicleFm.descent
        cursorY = vehicleBaseline + vehicleFm.ascent - coordinateGap

        // This value marks the top of the location area rather than a baseline. The drawing loop
        // below adds -ascent to reach the first real baseline.
        val locationBaseline = cursorY - locationAreaH
        cursorY = locationBaseline - coordinateGap

        val infoBottom = cursorY
        val infoTop = cursorY - infoBlockH
        cursorY = infoTop - coordinateGap

        val brandBaseline = cursorY - brandFm.descent

        // Baris paling atas: brand teks besar.
        canvas.drawText(info.brandText, margin, brandBaseline, brandPaint)

        // The time sits on the bottom of the info block. The day name shares its baseline, and the
        // date goes one date line plus a gap above it.
        val timeBaseline = infoBottom - timeFm.descent
        // Waktu besar di kiri.
        canvas.drawText(info.timeFormatted, margin, timeBaseline, timePaint)

        // Garis halus pemisah tanggal/hari, lalu tanggal + hari (tumpuk, selaras tinggi waktu).
        canvas.drawLine(dateX, infoBottom - infoBlockH * 0.88f, dateX, infoBottom - timeFm.descent * 0.5f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = max(2f, minDim * 0.003f)
                style = Paint.Style.STROKE; setShadowLayer(shadowRadius, 1f, 2f, shadowColor) })
        val dateTextX = dateX + tanggalGap
        canvas.drawText(info.dateFormatted, dateTextX, timeBaseline - dateH - infoBlockGap, datePaint)
        canvas.drawText(info.dayFormatted, dateTextX, timeBaseline, datePaint)

        // Baris lokasi dengan auto-wrap.
        var lY = locationBaseline - locFm.ascent
        // Location lines are drawn top-down, each one line height plus gap below the previous.
        for (line in locationLines) {
            canvas.drawText(line, margin, lY, locPaint)
            lY += locH + gap
        }

        // Plat (nama supir) + koordinat.
        canvas.drawText(info.vehicleDriverText, margin, vehicleBaseline, vehiclePaint)
        if (hasCoordinate) {
            canvas.drawText(info.gpsCoordinates, margin, coordinateBaseline, coordinatePaint)
        }
        return mutable
    }

    fun applyWatermark(sourceBitmap: Bitmap, lines: List<String>): Bitmap {
        // An empty list returns the source untouched, with no copy and no drawing.
        if (lines.isEmpty()) return sourceBitmap

        val mutable = if (sourceBitmap.isMutable) {
            sourceBitmap
        } else {
            sourceBitmap.copy(Bitmap.Config.ARGB_8888, true) ?: sourceBitmap
        }

        val canvas = Canvas(mutable)
        val width = mutable.width.toFloat()
        val height = mutable.height.toFloat()
        // Example: for a 1600x1200 image the text size is 28.8. Padding, spacing, corner and
        // margin are all fractions of that size.
        val textSize = max(16f, minOf(width, height) * 0.024f)
        val paddingX = textSize * 0.6f
        val lineSpacing = textSize * 0.35f
        val corner = textSize * 0.3f
        val marginBottom = textSize * 0.8f

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.textSize = textSize
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            style = Paint.Style.FILL
        }
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(160, 0, 0, 0)
            style = Paint.Style.FILL
        }

        var maxLineWidth = 0f
        for (line in lines) {
            val w = textPaint.measureText(line)
            if (w > maxLineWidth) maxLineWidth = w
        }
        val fontMetrics = textPaint.fontMetrics
        val lineHeight = fontMetrics.descent - fontMetrics.ascent
        // The block height counts lines.size heights and one less gap. The loop above makes the
        // box as wide as the widest line.
        val blockHeight = lineHeight * lines.size + lineSpacing * (lines.size - 1)

        val rectWidth = maxLineWidth + paddingX * 2
        // paddingX is used as both horizontal and vertical padding around the text.
        val rectHeight = blockHeight + paddingX * 2
        val right = width - marginBottom
        val bottom = height - marginBottom
        // The box is anchored to the bottom-right corner with the same inset on both sides. left
        // and top are clamped to 0 so an oversized caption starts at the canvas edge instead of
        // off it.
        val left = max(0f, right - rectWidth)
        val top = max(0f, bottom - rectHeight)

        canvas.drawRoundRect(left, top, right, bottom, corner, corner, bgPaint)

        // The first baseline sits one padding plus the ascent below the box top, so the glyph tops
        // line up with the padding.
        var baseline = top + paddingX - fontMetrics.ascent
        for (line in lines) {
            canvas.drawText(line, left + paddingX, baseline, textPaint)
            baseline += lineHeight + lineSpacing
        }

        return mutable
    }

    /**
     * Kompres foto mentah dari galeri/kamera menjadi JPEG ringkas di cache.
     * @param applyWatermark jika true foto diberi timemark di pojok kiri-bawah; default true.
     */
    fun compress(
        context: Context?,
        source: Uri?,
        tripId: Int,
        lat: Double? = null,
        lng: Double? = null,
        timestamp: String? = null,
        locationName: String? = null,
        driverName: String? = null,
        platNo: String? = null,
        applyWatermark: Boolean = true,
        timemarkInfo: TimemarkInfo? = null,
        stopType: String? = null
    ): File? {
        // A null context or null source returns null before any resource is opened.
        if (context == null || source == null) return null

        var decoded: Bitmap? = null
        var rotated: Bitmap? = null
        var watermarked: Bitmap? = null
        return try {
            val resolver = context.contentResolver ?: return null
            // This first pass reads only the image dimensions. An unreadable or non-image source
            // leaves them at zero or below and returns null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            // Each stage opens a fresh stream because a stream is used up once read. A missing
            // orientation tag counts as normal.
            val exifOrientation = resolver.openInputStream(source)?.use { stream ->
                ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL

            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, MAX_EDGE_PX)
            }
            decoded = resolver.openInputStream(source)?.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            } ?: return null

            // The target size is based on the already sampled bitmap. Example: a 2000x1500 decode
            // becomes 1600x1200, a scale of 0.8.
            val (targetW, targetH) = scaledSize(decoded!!.width, decoded!!.height, MAX_EDGE_PX)
            val matrix = Matrix()
            // The scale is applied only when scaledSize changed the width, so images that already
            // fit are not resampled.
            if (targetW != decoded!!.width) {
                matrix.postScale(
                    targetW.toFloat() / decoded!!.width,
                    targetH.toFloat() / decoded!!.height
                )
            }
            val rotation = rotationDegrees(exifOrientation)
            // Rotation is added after the scale in the same matrix, so one createBitmap call with
            // filtering does both.
            if (rotation != 0) matrix.postRotate(rotation.toFloat())
            // createBitmap can return the source itself when no transform is needed, which is why
            // the finally block compares identities before recycling.
            rotated = Bitmap.createBitmap(decoded!!, 0, 0, decoded!!.width, decoded!!.height, matrix, true)

            val finalBitmap = if (applyWatermark) {
                // A caller-supplied TimemarkInfo overrides all the separate timestamp, location
                // and driver arguments.
                val timemark = timemarkInfo
                    ?: parseTimemarkInfo(
                        timestamp = timestamp,
                        locationName = locationName,
                        driverName = driverName,
                        platNo = platNo,
                        lat = lat,
                        lng = lng,
                        stopType = stopType
                    )
                // When rotated is mutable the overlay is drawn into it directly and marked is the
                // same object.
                val marked = applyTimemarkWatermark(rotated!!, timemark)
                watermarked = marked
                marked
            } else {
                rotated!!
            }

            val dir = getInspectionsDir(context)
            // createTempFile adds a unique part between "pod_<tripId>_" and ".jpg", so repeated
            // photos for one trip do not overwrite each other.
            val file = File.createTempFile("pod_${tripId}_", ".jpg", dir)
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            }
            file
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        } finally {
            // Runs after the JPEG has been written, and also on the early null returns. The
            // identity checks keep one bitmap from being recycled twice when stages shared an
            // object.
            if (watermarked != null && watermarked != rotated && watermarked != decoded) watermarked.recycle()
            if (rotated != null && rotated != decoded) rotated.recycle()
            decoded?.recycle()
        }
    }

    /**
     * Sampling is by powers of two only, so the preview can be up to almost twice maxEdge.
     * Example: a 1600 edge gives sample 2 and 800, but a 1500 edge gives sample 1 and stays at
     * 1500.
     */
    fun decodePreview(file: File, maxEdge: Int = 800): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxEdge)
        }
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * Delegates to the File overload with the app cache directory, so both overloads resolve to
     * the same folder.
     */
    fun getInspectionsDir(context: Context): File = getInspectionsDir(context.cacheDir)

    fun getInspectionsDir(cacheDir: File): File =
        File(cacheDir, INSPECTIONS_DIR_NAME).apply { if (!exists()) mkdirs() }

    /**
     * Only the three pure rotation tags map to angles. Normal, unknown and mirrored orientations
     * all give 0, so no rotation is applied for them.
     */
    fun rotationDegrees(exifOrientation: Int): Int = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
