/*
 * Stand-in for the unserved Firebase Realtime Database (firebase-database), in memory, for runs
 * and tests. One tree shared by the whole process, with only the members the app calls, plus
 * setValue/removeValue so the backend stand-in can write and remove nodes through the public API.
 * Writes resolve ServerValue.TIMESTAMP to the current time; `.info/serverTimeOffset` is 0. A value
 * listener is called on the main looper, as the real client does: once with the current value when
 * it is added, then after every write that changes the value at its path (at, beneath or above it).
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseDatabase private constructor() {
    private val lock = Any()
    // Immutable snapshots: a write copies the maps along its path, so an old root stays as it was.
    private var root: Any? = mapOf(".info" to mapOf("serverTimeOffset" to 0L))
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    internal fun add(path: List<String>, listener: ValueEventListener) {
        val value = synchronized(lock) {
            listeners += path to listener
            valueAt(root, path)
        }
        deliver(path, listener, value)
    }

    internal fun remove(path: List<String>, listener: ValueEventListener) {
        synchronized(lock) { listeners.removeAll { it.first == path && it.second === listener } }
    }

    /** Writes every (path, value) pair as one change; a null value removes the node. */
    internal fun write(changes: List<Pair<List<String>, Any?>>): Task<Void> {
        val now = System.currentTimeMillis()
        val fired = synchronized(lock) {
            val before = root
            changes.forEach { (path, value) -> root = put(root, path, normalize(value, now)) }
            listeners.mapNotNull { (path, listener) ->
                val after = valueAt(root, path)
                if (after != valueAt(before, path)) Triple(path, listener, after) else null
            }
        }
        fired.forEach { (path, listener, value) -> deliver(path, listener, value) }
        return TaskCompletionSource<Void>().apply { setResult(null) }.task
    }

    private fun deliver(path: List<String>, listener: ValueEventListener, value: Any?) {
        Handler(Looper.getMainLooper()).post {
            // A listener removed before its turn is not called any more.
            val registered = synchronized(lock) { listeners.any { it.first == path && it.second === listener } }
            if (registered) listener.onDataChange(DataSnapshot(value))
        }
    }

    private fun valueAt(node: Any?, path: List<String>): Any? = path.fold(node) { at, key -> (at as? Map<*, *>)?.get(key) }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val next = LinkedHashMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (key, child) -> next[key.toString()] = child }
        val child = put(next[path[0]], path.drop(1), value)
        if (child == null) next.remove(path[0]) else next[path[0]] = child
        // Like the real database, a node left without children no longer exists.
        return next.takeIf { it.isNotEmpty() }
    }

    /** Numbers are stored as Long or Double, maps are copied, and empty maps count as absent. */
    private fun normalize(value: Any?, now: Long): Any? = when {
        value == ServerValue.TIMESTAMP -> now
        value is Map<*, *> -> value.entries
            .mapNotNull { (key, child) -> normalize(child, now)?.let { key.toString() to it } }
            .toMap().takeIf { it.isNotEmpty() }
        value is Byte || value is Short || value is Int -> (value as Number).toLong()
        value is Float -> value.toDouble()
        else -> value
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>,
) {
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener = listener.also { database.add(path, it) }

    fun removeEventListener(listener: ValueEventListener) = database.remove(path, listener)

    /** Keys may be paths relative to this reference ("a/b"); a null value removes that child. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        database.write(update.map { (key, value) -> path + key.split('/').filter { it.isNotEmpty() } to value })

    fun setValue(value: Any?): Task<Void> = database.write(listOf(path to value))

    fun removeValue(): Task<Void> = database.write(listOf(path to null))
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/** The value at a path when it was read: a nested Map, a leaf value, or null when absent. */
class DataSnapshot internal constructor(val value: Any?)

class DatabaseError(val code: Int, val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)

    companion object {
        const val PERMISSION_DENIED = -3
    }
}

class DatabaseException(message: String) : RuntimeException(message)

object ServerValue {
    /** Replaced by the write's time in milliseconds when it is stored. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
