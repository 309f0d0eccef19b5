/*
 * Hands preview decoding of a file straight to PodImageProcessor, yielding a nullable Bitmap.
 */
package com.qualevio.armada.ui.screens.detail

import android.graphics.Bitmap
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import java.io.File

internal suspend fun decodeInspectionPreview(file: File): Bitmap? =
    PodImageProcessor.decodePreview(file)
