package com.qualevio.armada.service.tracking

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.qualevio.armada.R
import com.qualevio.armada.data.tracking.LiveLocationPublisher
import com.qualevio.armada.data.tracking.LocationSample
import com.qualevio.armada.data.tracking.TrackingAssignmentLease
import com.qualevio.armada.data.tracking.TrackingAssignmentReconciler
import com.qualevio.armada.data.tracking.TrackingAssignmentRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * Foreground location service of a driver's ongoing trip: it takes GPS fixes and publishes them
 * to the trip's live node while the trip's current assignment is confirmed, and stops when the
 * assignment is lost (the trip ended or was reassigned) or when stopService is called (logout).
 */
@AndroidEntryPoint(Service::class)
class LocationTrackingService : Hilt_LocationTrackingService() {

    @Inject
    lateinit var liveLocationPublisher: LiveLocationPublisher

    @Inject
    lateinit var trackingAssignments: TrackingAssignmentRepository

    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var trackingJob: Job? = null

    companion object {
        const val CHANNEL_ID = "armada_tracking_channel"
        const val CHANNEL_NAME = "Armada Live Tracking"
        const val EXTRA_TRIP_ID = "trip_id"
        private const val NOTIFICATION_ID = 4201

        // The same high-accuracy interval the location gate asks Play services to allow.
        private const val FIX_INTERVAL_MS = 10_000L

        private val _isTracking = MutableStateFlow(false)
        val isTracking: StateFlow<Boolean> = _isTracking.asStateFlow()

        private val _activeTripId = MutableStateFlow<Int?>(null)
        val activeTripId: StateFlow<Int?> = _activeTripId.asStateFlow()

        fun startService(context: Context, tripId: Int) {
            val intent = Intent(context, LocationTrackingService::class.java).putExtra(EXTRA_TRIP_ID, tripId)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, LocationTrackingService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tripId = intent?.getIntExtra(EXTRA_TRIP_ID, 0) ?: 0
        startForegroundNotification(tripId)
        // A restart without a trip has nothing to track.
        if (tripId <= 0) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A start for the trip already tracked keeps the running tracker.
        if (trackingJob?.isActive == true && _activeTripId.value == tripId) return START_REDELIVER_INTENT
        trackingJob?.cancel()
        _activeTripId.value = tripId
        _isTracking.value = true
        trackingJob = serviceScope.launch { track(tripId) }
        return START_REDELIVER_INTENT
    }

    private suspend fun track(tripId: Int) = coroutineScope {
        val lease = TrackingAssignmentLease(System::currentTimeMillis)
        val reconciler = TrackingAssignmentReconciler(trackingAssignments, lease, onLost = { stopSelf() })
        launch { reconciler.run(tripId) }
        locationFixes().collect { location ->
            // Fixes that arrive while the lease is closed are dropped, not queued.
            val assignment = lease.current() ?: return@collect
            val sample = LocationSample(
                latitude = location.latitude,
                longitude = location.longitude,
                speedMps = if (location.hasSpeed()) location.speed else null,
                bearingDegrees = if (location.hasBearing()) location.bearing else null,
            )
            liveLocationPublisher.publish(assignment, sample, mayPublish = { lease.current() != null })
        }
    }

    /** GPS fixes from the platform location manager; the listener is removed when collection ends. */
    private fun locationFixes(): Flow<Location> = callbackFlow {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = LocationListener { trySend(it) }
        try {
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, FIX_INTERVAL_MS, 0f, listener, Looper.getMainLooper()
            )
        } catch (_: SecurityException) {
            // Location permission was withdrawn: nothing can be tracked.
            stopSelf()
            close()
        }
        awaitClose { manager.removeUpdates(listener) }
    }

    private fun startForegroundNotification(tripId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW).apply {
                description = "Lokasi truk dikirim ke monitoring selama perjalanan berlangsung"
            }
            (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(channel)
        }
        // Tapping the notification brings the app back.
        val openApp = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Lokasi perjalanan aktif")
            .setContentText(if (tripId > 0) "Posisi truk untuk #REQ-$tripId terkirim ke monitoring." else "Posisi truk terkirim ke monitoring.")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openApp)
            .build()
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0,
        )
    }

    override fun onDestroy() {
        // Cancels the tracker, which removes the location listener.
        serviceScope.cancel()
        _isTracking.value = false
        _activeTripId.value = null
        super.onDestroy()
    }
}
