/*
 * Defines three delivery states, WAIT, DELIVER and DISCARD, as a plain enum.
 */
package com.qualevio.armada.ui.screens.detail

enum class CameraDelivery { WAIT, DELIVER, DISCARD }
