/*
 * Holds a notification's title and body, with optional trip id and type.
 */
package com.qualevio.armada.service.fcm

data class FcmNotificationPayload(
    val title: String,
    val body: String,
    val tripId: Int? = null,
    val type: String? = null,
)
