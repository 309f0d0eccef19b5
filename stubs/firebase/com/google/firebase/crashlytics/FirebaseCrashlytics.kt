/*
 * Stand-in for the unserved Firebase Crashlytics (firebase-crashlytics), in memory, for runs and
 * tests. Nothing is sent: custom keys are kept in the public [customKeys] of the one instance, so a
 * run or test can read them back.
 */
package com.google.firebase.crashlytics

import java.util.concurrent.ConcurrentHashMap

class FirebaseCrashlytics private constructor() {
    val customKeys: MutableMap<String, String> = ConcurrentHashMap()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
