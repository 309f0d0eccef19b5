/*
 * Adapts field-note calls to the remote API: listing is passed straight through, while creation
 * wraps the request id, trimmed caption and action id as UTF-8 plain-text bodies and each photo as
 * a file part.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.remote.TripFieldNotesApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class RetrofitTripFieldNotesRepository(
    private val api: TripFieldNotesApi
) : TripFieldNotesRepository {
    override suspend fun list(requestId: Int, beforeId: Long?) = api.list(requestId, beforeId)

    override suspend fun create(
        requestId: Int,
        caption: String,
        actionId: String,
        photos: List<File>
    ): ApiResponse<TripFieldNote> {
        val plain = "text/plain; charset=utf-8".toMediaType()
        val requestBody = requestId.toString().toRequestBody(plain)
        val captionBody = caption.trim().toRequestBody(plain)
        val actionBody = actionId.toRequestBody(plain)
        // The MIME type comes from the lowercased extension, so "Shot.PNG" is sent as image/png;
        // any other extension, or none at all, falls back to image/jpeg.
        val photoParts = photos.map { file ->
            val mime = when (file.extension.lowercase()) {
                "png" -> "image/png"
                "webp" -> "image/webp"
                else -> "image/jpeg"
            }
            // Every photo uses the same part name photos[], kept in list order; an empty list
            // sends no photo parts.
            MultipartBody.Part.createFormData(
                name = "photos[]",
                filename = file.name,
                body = file.asRequestBody(mime.toMediaType())
            )
        }
        return api.create(
            requestBody,
            captionBody,
            actionBody,
            photoParts
        )
    }
}
