/*
 * Turns any thrown failure into one of the fixed user-facing texts in ApiErrorMessages by testing
 * its type from top to bottom. HTTP errors go to httpMessage. It returns a 5xx text first, then
 * prefers a non-blank "message" field from the JSON error body, found by serverMessage, and only
 * then falls back to a text chosen by status code.
 */
package com.qualevio.armada.data.remote

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/** Mengubah berbagai kegagalan jaringan/HTTP/parsing menjadi pesan pengguna Bahasa Indonesia. */
fun Throwable.toUserMessage(): String = when {
    this is HttpException -> httpMessage(this)
    this is UnknownHostException || this is NoRouteToHostException ->
        ApiErrorMessages.NO_CONNECTION
    this is ConnectException -> ApiErrorMessages.SERVER_UNREACHABLE
    this is SocketTimeoutException || this is InterruptedIOException ->
        ApiErrorMessages.TIMEOUT
    this is SSLException -> ApiErrorMessages.SECURE_CONNECTION_FAILED
    // Any other IOException lands here. This check must stay below its subclasses above, or every
    // network failure would map to SERVER_UNREACHABLE.
    this is IOException -> ApiErrorMessages.SERVER_UNREACHABLE
    this is JsonParseException -> ApiErrorMessages.INVALID_RESPONSE
    else -> ApiErrorMessages.UNKNOWN
}

private fun httpMessage(error: HttpException): String {
    val code = error.code()
    // 502, 503 and 504 are tested before the general 5xx range. So 503 gives SERVER_BUSY and 500
    // gives SERVER_ERROR, and a 5xx body is never shown.
    if (code == 502 || code == 503 || code == 504) return ApiErrorMessages.SERVER_BUSY
    if (code in 500..599) return ApiErrorMessages.SERVER_ERROR

    // Tampilkan pesan dari server apabila body error memuat field `message`.
    serverMessage(error)?.let { return it }

    // Reached only for non-5xx codes whose body had no usable message. For example, 401 with
    // {"message":""} gives SESSION_EXPIRED, and 400 gives UNKNOWN.
    return when (code) {
        401 -> ApiErrorMessages.SESSION_EXPIRED
        403 -> ApiErrorMessages.FORBIDDEN
        404 -> ApiErrorMessages.NOT_FOUND
        429 -> ApiErrorMessages.TOO_MANY_REQUESTS
        else -> ApiErrorMessages.UNKNOWN
    }
}

private fun serverMessage(error: HttpException): String? {
    val body = try {
        error.response()?.errorBody()?.string()
    } catch (_: Exception) {
        null
    } ?: return null
    if (body.isBlank()) return null
    return try {
        // A body that is not a JSON object, such as plain text, makes asJsonObject throw, and the
        // catch turns that into null. {"message":"Stok habis"} yields "Stok habis".
        val message = JsonParser.parseString(body).asJsonObject
            .takeIf { it.has("message") }
            ?.get("message")
            ?.asString
        if (message.isNullOrBlank()) null else message
    } catch (_: Exception) {
        null
    }
}
