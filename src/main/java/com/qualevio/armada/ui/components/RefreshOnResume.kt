package com.qualevio.armada.ui.components

import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

/** Calls [onResume] every time the lifecycle resumes. */
@Composable
fun RefreshOnResume(onResume: () -> Unit) {
    // This also fires on first composition if the lifecycle is already resumed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = onResume)
}
