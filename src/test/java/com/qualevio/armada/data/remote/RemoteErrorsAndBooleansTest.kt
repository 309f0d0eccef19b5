/*
 * Checks two rules of the remote layer: the Gson from NetworkModule reads a boolean field
 * leniently, and toUserMessage turns HTTP and I/O failures into ApiErrorMessages texts or the
 * server's own message.
 */
package com.qualevio.armada.data.remote

import com.google.gson.JsonParseException
import com.qualevio.armada.data.update.AppVersionInfo
import com.qualevio.armada.di.NetworkModule
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class RemoteErrorsAndBooleansTest {
    @Test
    fun booleansAreReadTolerantly() {
        val gson = NetworkModule.provideGson()
        val read = { raw: String -> gson.fromJson("""{"trip_workflow_ready":$raw}""", AppVersionInfo::class.java).tripWorkflowReady }
        // Non-zero numbers such as -2, and the strings 1 or true in any case and with spaces
        // around, all read as true. The raw input is the assertion message, so a failure names its
        // case.
        listOf("true", "1", "-2", "\"1\"", "\" TRUE \"").forEach { assertEquals(it, true, read(it)) }
        // Everything else reads as false rather than failing, even the string yes, null, an object
        // or an array.
        listOf("false", "0", "\"0\"", "\"yes\"", "null", "{}", "[1]").forEach { assertEquals(it, false, read(it)) }
    }

    @Test
    fun failuresBecomeUserMessages() {
        fun http(code: Int, body: String) = HttpException(Response.error<Any>(code, body.toResponseBody()))
        val server = """{"message":"Nomor SJ sudah dipakai"}"""
        // A 409 shows the server's own message, while 503 and 500 use fixed texts even when a
        // message is present.
        assertEquals("Nomor SJ sudah dipakai", http(409, server).toUserMessage())
        assertEquals(ApiErrorMessages.SERVER_BUSY, http(503, server).toUserMessage())
        assertEquals(ApiErrorMessages.SERVER_ERROR, http(500, server).toUserMessage())
        // A blank server message falls back to the status's text, and so does a body that is not
        // JSON.
        assertEquals(ApiErrorMessages.SESSION_EXPIRED, http(401, """{"message":" "}""").toUserMessage())
        assertEquals(ApiErrorMessages.NOT_FOUND, http(404, "<html>").toUserMessage())
        // An unlisted status with an empty body gives the generic text.
        assertEquals(ApiErrorMessages.UNKNOWN, http(418, "").toUserMessage())
        assertEquals(ApiErrorMessages.NO_CONNECTION, UnknownHostException().toUserMessage())
        assertEquals(ApiErrorMessages.SERVER_UNREACHABLE, ConnectException().toUserMessage())
        assertEquals(ApiErrorMessages.TIMEOUT, SocketTimeoutException().toUserMessage())
        assertEquals(ApiErrorMessages.INVALID_RESPONSE, JsonParseException("x").toUserMessage())
    }
}
