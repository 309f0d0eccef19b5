package com.qualevio.armada

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.qualevio.armada.data.telemetry.TelemetrySessionObserver
import com.qualevio.armada.data.tracking.FirebaseSessionManager
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class ArmadaApp : Hilt_ArmadaApp(), SingletonImageLoader.Factory {

    @Inject
    lateinit var firebaseSessionManager: FirebaseSessionManager

    @Inject
    lateinit var telemetrySessionObserver: TelemetrySessionObserver

    @Inject
    lateinit var okHttpClient: dagger.Lazy<OkHttpClient>

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        firebaseSessionManager.signOutWhenLoggedOut(appScope)
        telemetrySessionObserver.start(appScope)
    }

    // Gambar dari server (POD, catatan lapangan, scan SJ) dimuat lewat client yang membawa token.
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components { add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient.get() })) }
            .build()
}
