package com.qualevio.armada.ui.screens.driver

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The back icon captures no state and its content description is constant, so one stored lambda
 * can be reused. AutoMirrored flips the arrow in right-to-left layouts.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:discouraged-comment-location")
/**
 * INTERNAL
 * ComposableSingletons class for ManifestDetailScreenKt for handling performant remember optimization of composables
 */
internal object `ComposableSingletons$ManifestDetailScreenKt` {
  /**
   * INTERNAL
   * ComposableSingletons lambda-1 for ManifestDetailScreenKt
   * Lazy-caches the lambda instead of instantiating a new one each time it's called
   */
  internal val `lambda$-951953432`: @Composable () -> Unit = {
    Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = "Kembali",
    )
  }
}
