/*
 * Exposes the moment screen's title item and duration-title item as the fields lambda-1 and
 * lambda-2, each pointing at its top-level value.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsMomentScreenKt {
  internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = momentTitleItem

  internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = momentDurationTitleItem
}
