package com.qualevio.armada

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.ui.navigation.ArmadaNavGraph
import com.qualevio.armada.ui.navigation.PushDeepLink
import com.qualevio.armada.ui.theme.ArmadaTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var apiService: ArmadaApiService

    @Inject
    lateinit var userSessionDao: UserSessionDao

    // Trip dari notifikasi yang di-tap; dikosongkan setelah NavGraph menanganinya.
    private var pendingTripId by mutableStateOf<Int?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingTripId = tripIdFrom(intent)
        setContent {
            ArmadaTheme {
                ArmadaNavGraph(
                    pendingTripId = pendingTripId,
                    onPendingTripHandled = { pendingTripId = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        tripIdFrom(intent)?.let { pendingTripId = it }
    }

    @Suppress("DEPRECATION")
    private fun tripIdFrom(intent: Intent?): Int? = PushDeepLink.tripIdFrom { intent?.extras?.get(it) }
}
