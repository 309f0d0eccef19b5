/*
 * Backs RunningListPrefs with a private SharedPreferences file, reading and writing one boolean
 * key on each property access without caching.
 */
package com.qualevio.armada.ui.screens.manager

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class SharedPrefsRunningListPrefs @Inject constructor(@ApplicationContext context: Context) : RunningListPrefs {
    private val prefs: SharedPreferences = context.getSharedPreferences("manager_dashboard", Context.MODE_PRIVATE)
    /**
     * Reads default to expanded (true) before anything is stored; apply() writes to disk
     * asynchronously.
     */
    override var isExpanded: Boolean
        get() = prefs.getBoolean(KEY_EXPANDED, true)
        set(value) { prefs.edit().putBoolean(KEY_EXPANDED, value).apply() }
    private companion object { const val KEY_EXPANDED = "running_expanded" }
}
