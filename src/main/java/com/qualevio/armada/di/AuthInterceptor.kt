package com.qualevio.armada.di

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.session.SessionExpiredNotifier
import com.qualevio.armada.data.session.isSessionExpiry

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `Authorization: Bearer <token>` from the local session, but only for
 * requests that don't already carry an Authorization header. Responses that
 * [isSessionExpiry] classifies as an expired session are reported to
 * [SessionExpiredNotifier].
 */
class AuthInterceptor @Inject constructor(
    private val userSessionDao: UserSessionDao,
    private val sessionExpiredNotifier: SessionExpiredNotifier
) : Interceptor {
    /**
     * Runs on OkHttp's calling thread, so the session is read synchronously; keep it off the main
     * thread.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            // Skip ngrok's browser warning page.
            .header("ngrok-skip-browser-warning", "true")
        // An Authorization header set by the caller wins; the session token is added only when
        // none is present.
        if (original.header("Authorization") == null) {
            val token = try {
                userSessionDao.getSessionSync()?.token
            } catch (e: Exception) {
                null
            }
            // Null or blank tokens are skipped, so no empty "Bearer " header is sent.
            if (!token.isNullOrBlank()) {
                builder.header("Authorization", "Bearer $token")
            }
        }

        val request = builder.build()
        val response = chain.proceed(request)

        // Whether this request actually sent an Authorization header; see
        // isSessionExpiry for how the response is classified.
        val sentToken = request.header("Authorization") != null
        if (isSessionExpiry(response.code, request.url.encodedPath, sentToken)) {
            sessionExpiredNotifier.notifyExpired()
        }
        // The response is returned unchanged even after expiry was reported.
        return response
    }
}
