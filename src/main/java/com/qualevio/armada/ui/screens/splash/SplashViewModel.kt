package com.qualevio.armada.ui.screens.splash

import androidx.lifecycle.ViewModel
import com.qualevio.armada.data.local.UserSessionDao
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userSessionDao: UserSessionDao
) : ViewModel() {

    // Ambil role dari sesi yang tersimpan, null kalau belum ada sesi valid
    suspend fun getActiveRole(): String? {
        // Any DAO failure also yields null, so the splash treats a read error the same as having
        // no saved session.
        return try {
            val session = userSessionDao.getSessionDirect()

            // Kalau token atau role-nya masih kosong, berarti belum login
            if (session == null || session.token.isBlank() || session.role.isBlank()) {
                null
            } else {
                // Normalisasi role text-nya (lowercase & trim)
                session.role.lowercase().trim()
            }
        } catch (e: Exception) {
            null
        }
    }
}
