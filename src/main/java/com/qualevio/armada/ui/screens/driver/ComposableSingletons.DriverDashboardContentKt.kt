package com.qualevio.armada.ui.screens.driver

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The label text is fixed and the lambda captures nothing. That lets one stored instance serve
 * every lazy-list item that shows this section heading.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:discouraged-comment-location")
/**
 * INTERNAL
 * ComposableSingletons class for DriverDashboardContentKt for handling performant remember optimization of composables
 */
internal object `ComposableSingletons$DriverDashboardContentKt` {
  /**
   * INTERNAL
   * ComposableSingletons lambda-1 for DriverDashboardContentKt
   * Lazy-caches the lambda instead of instantiating a new one each time it's called
   */
  internal val `lambda$-883834201`: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Sedang berjalan")
  }
}
