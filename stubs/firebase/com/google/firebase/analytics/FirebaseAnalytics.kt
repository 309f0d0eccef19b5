/*
 * Stand-in for the unserved Firebase Analytics (firebase-analytics), in memory, for runs and tests.
 * Nothing is sent: logged events (name and a copy of their Bundle) and user properties are kept in
 * the public [events] and [userProperties] of the one instance, so a run or test can read them back.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    val events: MutableList<Pair<String, Bundle?>> = CopyOnWriteArrayList()
    val userProperties: MutableMap<String, String> = ConcurrentHashMap()

    fun logEvent(name: String, params: Bundle?) {
        events += name to params?.let(::Bundle)
    }

    /** A null value clears the property, as in the real SDK. */
    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
