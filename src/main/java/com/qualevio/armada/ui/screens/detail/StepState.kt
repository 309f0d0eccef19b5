/*
 * Four states a step can show: done, current, pending, or failed.
 */
package com.qualevio.armada.ui.screens.detail

enum class StepState { DONE, CURRENT, PENDING, FAILED }
