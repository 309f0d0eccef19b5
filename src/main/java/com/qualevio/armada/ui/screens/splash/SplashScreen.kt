/*
 * Shows a splash screen that loops a Lottie logo animation while the view model looks up the
 * active role, then passes that role to the caller. The effect waits for the animation's length
 * and for the role lookup, whichever takes longer, before calling back.
 */
package com.qualevio.armada.ui.screens.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.qualevio.armada.R
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Used as the wait while the composition is still loading, when it is null.
 */
private const val FALLBACK_DURATION_MS = 2500L

@Composable
fun SplashScreen(
    onSessionChecked: (role: String?) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SplashViewModel = hiltViewModel()
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.qualevio_logo_reveal)
    )
    // Read the latest onSessionChecked from inside the effect without restarting
    // the effect when the callback changes.
    val currentOnSessionChecked by rememberUpdatedState(onSessionChecked)

    // Keyed on the composition, so when it finishes loading the running effect is cancelled and
    // restarted. The wait then starts again from zero with the real duration, and getActiveRole is
    // called a second time.
    LaunchedEffect(composition) {
        coroutineScope {
            // Load the role while the animation plays.
            val role = async { viewModel.getActiveRole() }
            // The composition duration is in milliseconds. For example, a 1800 ms animation and a
            // 3000 ms lookup call back at about 3000 ms.
            delay(composition?.duration?.toLong() ?: FALLBACK_DURATION_MS)
            currentOnSessionChecked(role.await())
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        // Loops forever and relies on the caller leaving this screen in the callback.
        LottieAnimation(
            composition = composition,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            iterations = LottieConstants.IterateForever,
            contentScale = ContentScale.Fit
        )
    }
}
