/*
 * Adds the app's version code header to each request; on a 426 reply it parses the body and passes
 * it to the notifier, still returning the response unchanged.
 */
package com.qualevio.armada.data.update

import okhttp3.Interceptor
import okhttp3.Response

const val HTTP_UPGRADE_REQUIRED = 426
const val APP_VERSION_HEADER = "X-App-Version-Code"

class AppVersionInterceptor(
    private val versionCode: Int,
    private val notifier: AppUpdateNotifier,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(APP_VERSION_HEADER, versionCode.toString())
            .build()
        val response = chain.proceed(request)
        if (response.code == HTTP_UPGRADE_REQUIRED) {
            val body = try {
                // peekBody copies up to 64 KiB, leaving the body readable downstream.
                response.peekBody(64 * 1024L).string()
            } catch (_: Exception) {
                ""
            }
            notifier.requireUpdate(parseUpdateRequired(body))
        }
        return response
    }
}
