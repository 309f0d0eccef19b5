/*
 * Keeps the dismissed version code in a private preferences file, so it survives restarts.
 */
package com.qualevio.armada.data.update

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class SharedPrefsDismissedUpdateStore @Inject constructor(
    @ApplicationContext context: Context,
) : DismissedUpdateStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("app_update", Context.MODE_PRIVATE)

    /**
     * Returns 0 before any dismissal; that never blocks an Optional, since one needs a latest code
     * above the current one.
     */
    override fun get(): Int = prefs.getInt(KEY_DISMISSED_LATEST, 0)

    override fun set(latestCode: Int) {
        prefs.edit().putInt(KEY_DISMISSED_LATEST, latestCode).apply()
    }

    private companion object {
        const val KEY_DISMISSED_LATEST = "dismissed_latest_version_code"
    }
}
