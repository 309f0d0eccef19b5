/*
 * Handles Firebase Cloud Messaging callbacks: token refreshes and incoming pushes. A new token is
 * synced inside onNewToken, which blocks on syncTokenIfLoggedIn. That call checks the stored user
 * session and only then passes the token to registerFcmDevice with the injected API service and
 * DAO. An incoming message is normalised by parseRemoteMessage into an FcmNotificationPayload, and
 * showNotification then posts it on a high-importance channel. Tapping the notification opens
 * MainActivity with the trip id and type as extras. serviceScope holds the sync coroutines and is
 * cancelled in onDestroy.
 */
package com.qualevio.armada.service.fcm

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.qualevio.armada.MainActivity
import com.qualevio.armada.R
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint(FirebaseMessagingService::class)
class ArmadaFirebaseMessagingService : Hilt_ArmadaFirebaseMessagingService() {

    /**
     * The API service and the session DAO are both handed to registerFcmDevice, which does the
     * server-side registration.
     */
    @Inject
    lateinit var apiService: ArmadaApiService

    @Inject
    lateinit var userSessionDao: UserSessionDao

    /**
     * SupervisorJob keeps one failed sync from cancelling later ones, and IO suits the
     * database and network work.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        const val TAG = "ArmadaFCM"
        const val CHANNEL_ID = "armada_alerts_channel"
        const val CHANNEL_NAME = "Armada Alerts & Updates"
        // Extra keys put on the tap intent; code that reads that intent must use the same strings.
        const val EXTRA_TRIP_ID = "trip_id"
        const val EXTRA_TYPE = "type"

        // Each field falls back in order. A title comes from the notification, then data "title",
        // then the fixed app name, and blank values are skipped. Body comes from the notification,
        // then data "body", then "message", then an empty string. The trip id comes from "trip_id"
        // or, if that is missing or not an integer, from "request_id"; with neither it is null.
        // The type is taken as-is from "type" or "action", with no blank check.
        fun parseRemoteMessage(
            notificationTitle: String?,
            notificationBody: String?,
            data: Map<String, String>
        ): FcmNotificationPayload {
            val title = notificationTitle
                ?.takeIf { it.isNotBlank() }
                ?: data["title"]?.takeIf { it.isNotBlank() }
                ?: "Armada Logistics"

            val body = notificationBody
                ?.takeIf { it.isNotBlank() }
                ?: data["body"]?.takeIf { it.isNotBlank() }
                ?: data["message"]?.takeIf { it.isNotBlank() }
                ?: ""

            val tripId = data["trip_id"]?.toIntOrNull()
                ?: data["request_id"]?.toIntOrNull()

            val type = data["type"] ?: data["action"]

            return FcmNotificationPayload(
                title = title,
                body = body,
                tripId = tripId,
                type = type
            )
        }

        // Any Throwable from android.util.Log is swallowed here and in the two helpers below, so
        // logging can never make a sync or parse fail.
        private fun logDebug(tag: String, msg: String) {
            try { android.util.Log.d(tag, msg) } catch (_: Throwable) {}
        }

        private fun logWarn(tag: String, msg: String) {
            try { android.util.Log.w(tag, msg) } catch (_: Throwable) {}
        }

        private fun logError(tag: String, msg: String, tr: Throwable? = null) {
            try {
                if (tr != null) android.util.Log.e(tag, msg, tr)
                else android.util.Log.e(tag, msg)
            } catch (_: Throwable) {}
        }
    }

    /**
     * Called when a new token is issued for an existing Firebase project.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logDebug(TAG, "New FCM token received")

        // The messaging service calls this on its own worker thread and stops itself once it
        // returns, so the sync is awaited here, in the service's scope.
        runBlocking(serviceScope.coroutineContext) {
            try {
                syncTokenIfLoggedIn(token)
            } catch (e: Exception) {
                logError(TAG, "Error in onNewToken sync", e)
            }
        }
    }

    /**
     * Returns true only when a session with a non-blank token exists and registerFcmDevice reports
     * success. It returns false when there is no session, when registration does not complete, or
     * when any exception is thrown, so callers never see an exception.
     */
    suspend fun syncTokenIfLoggedIn(token: String): Boolean {
        return try {
            val session = userSessionDao.getSessionDirect()
            // A null session or a null or blank token skips the network call entirely.
            if (session?.token.isNullOrBlank()) {
                logDebug(TAG, "No active user session; deferring FCM token sync")
                return false
            }
            val registered = registerFcmDevice(token, apiService, userSessionDao)
            if (registered) {
                logDebug(TAG, "FCM token successfully registered for user #${session?.userId}")
                true
            } else {
                logWarn(TAG, "FCM registration did not complete")
                false
            }
        } catch (e: Exception) {
            logError(TAG, "Failed to sync FCM token to server", e)
            false
        }
    }

    /**
     * Called when an FCM message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Every message, including data-only ones, ends in a notification, because
        // parseRemoteMessage always supplies a title.
        super.onMessageReceived(remoteMessage)

        // Log received message details
        android.util.Log.d(TAG, "FCM message received from: ${remoteMessage.from}")

        // Extract Notification Payload (if present)
        val notificationTitle = remoteMessage.notification?.title
        val notificationBody = remoteMessage.notification?.body

        val payload = parseRemoteMessage(
            notificationTitle = notificationTitle,
            notificationBody = notificationBody,
            data = remoteMessage.data
        )

        showNotification(payload)
    }

    /**
     * The channel is ensured before every post. If the Android 13+ notification permission is
     * missing, it returns silently without posting.
     */
    fun showNotification(payload: FcmNotificationPayload) {
        createNotificationChannel()

        // 1. Check POST_NOTIFICATIONS permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                android.util.Log.w(TAG, "POST_NOTIFICATIONS permission not granted. Skipping notification display.")
                return
            }
        }

        // 2. Generate Intent to open MainActivity with extra payloads
        val intent = Intent(this, MainActivity::class.java).apply {
            // Reuse an existing MainActivity instead of stacking a new one
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Extras are added only when present, so the reader of the intent must treat both as
            // optional.
            payload.tripId?.let { putExtra(EXTRA_TRIP_ID, it) }
            payload.type?.let { putExtra(EXTRA_TYPE, it) }
        }

        // UPDATE_CURRENT makes a matching PendingIntent take the new extras, and an explicit
        // mutability flag is required from Android 12.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // For trip 42 the request code is 42, so later pushes for that trip reuse one
        // PendingIntent. Without a trip id it is milliseconds modulo 100000, which lies in 0 to
        // 99999.
        val pendingIntentRequestCode = payload.tripId ?: (System.currentTimeMillis() % 100000).toInt()

        val pendingIntent = PendingIntent.getActivity(
            this,
            pendingIntentRequestCode,
            intent,
            pendingIntentFlags
        )

        // 3. Build Notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(payload.body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // 4. Show Notification
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The same id scheme means a new push for trip 42 replaces that trip's visible
        // notification instead of adding another.
        val notificationId = payload.tripId ?: (System.currentTimeMillis() % 100000).toInt()
        notificationManager?.notify(notificationId, notification)
    }

    /**
     * Channels exist only from Android 8. There, IMPORTANCE_HIGH decides how alerts behave; on
     * older versions the builder's PRIORITY_HIGH is used instead. Creating a channel that already
     * exists with the same id does not add a second one.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                description = "Notifikasi peringatan operasional armada logistik (Approval, Penugasan Supir, Update Trip)"
                enableLights(true)
                enableVibration(true)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        // Cancelling the scope first stops any sync coroutine still running before the service is
        // torn down.
        serviceScope.cancel()
        super.onDestroy()
    }
}
