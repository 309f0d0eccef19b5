/*
 * Sends one request through an OkHttp client carrying AuthInterceptor to a MockWebServer that
 * answers 401. It then checks the Authorization header the server saw and whether the notifier
 * flagged an expired session. Each call builds its own server and notifier, so no state carries
 * between cases.
 */
package com.qualevio.armada.di

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.session.SessionExpiredNotifier
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthInterceptorTest {
    private class Sessions(var token: String?) : UserSessionDao {
        override fun getSessionSync() = token?.let { UserSessionEntity(token = it, userId = 7, username = "u", fullName = "U", role = "driver") }
        override suspend fun saveSession(session: UserSessionEntity) = TODO()
        override fun getSession(): Flow<UserSessionEntity?> = TODO()
        override suspend fun getSessionDirect() = TODO()
        override suspend fun clearSession() = TODO()
    }

    /** Answers [path] with a 401 and tells whether the session was reported as expired. */
    private fun expiredAfter401(path: String, token: String?): Boolean = MockWebServer().use { server ->
        val notifier = SessionExpiredNotifier()
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(Sessions(token), notifier)).build()
        server.enqueue(MockResponse().setResponseCode(401))
        // The response is closed right away; only the recorded request and the notifier matter.
        client.newCall(Request.Builder().url(server.url(path)).build()).execute().close()
        // A non-blank token is sent as "Bearer <token>", while a null or blank token sends no
        // header at all.
        assertEquals(token?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }, server.takeRequest().getHeader("Authorization"))
        notifier.expired.value
    }

    @Test
    fun only401OnATokenBearingNonLoginCallExpiresTheSession() {
        assertEquals(true, expiredAfter401("/api/trips/index.php", "tok"))
        // A 401 from the login path does not expire the session, and neither does one on a call
        // made without a token.
        assertEquals(false, expiredAfter401("/api/auth/login.php", "tok"))
        assertEquals(false, expiredAfter401("/api/trips/index.php", null))
        assertEquals(false, expiredAfter401("/api/trips/index.php", " "))
    }
}
