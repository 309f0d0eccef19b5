/*
 * An enum with three cases: NONE, WHEN_OFFSCREEN and ALWAYS.
 */
package com.qualevio.armada.ui.components

enum class FollowPolicy {
    NONE,
    WHEN_OFFSCREEN,
    ALWAYS
}
