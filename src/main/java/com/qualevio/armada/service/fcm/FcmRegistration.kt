/*
 * Registers this device's push token with the backend by handing a shared coordinator lambdas that
 * read the session, the Firebase token and installation id, and send the request, all on the IO
 * dispatcher.
 */
package com.qualevio.armada.service.fcm

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance serves every call of registerFcmDevice.
 */
private val registrationCoordinator = FcmRegistrationCoordinator()

/**
 * Tasks.await blocks its thread and cannot run on the main thread, hence the IO dispatcher.
 */
suspend fun registerFcmDevice(token: String, api: ArmadaApiService, sessions: UserSessionDao): Boolean =
    withContext(Dispatchers.IO) {
        // readToken yields null after a failure or a ten-second timeout, while readInstallation's
        // exceptions are not caught here; a blank session token reads as null.
        registrationCoordinator.register(
            fallbackToken = token,
            readSession = { sessions.getSessionDirect()?.token?.takeIf { it.isNotBlank() } },
            readToken = { runCatching { Tasks.await(FirebaseMessaging.getInstance().token, 10, TimeUnit.SECONDS) }.getOrNull() },
            readInstallation = { Tasks.await(FirebaseInstallations.getInstance().id, 10, TimeUnit.SECONDS) },
            send = { req -> api.updateFcmToken(req).success },
        )
    }
