/*
 * Stores the latest version code the user dismissed, which decideUpdate compares against.
 */
package com.qualevio.armada.data.update

interface DismissedUpdateStore {
    fun get(): Int
    fun set(latestCode: Int)
}
