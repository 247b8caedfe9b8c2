/*
 * Exposes the moment screen's title item and duration-title item as the fields titleItem and
 * durationTitleItem, each pointing at its top-level value.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object MomentScreenItems {
  internal val titleItem: @Composable LazyItemScope.() -> Unit = momentTitleItem

  internal val durationTitleItem: @Composable LazyItemScope.() -> Unit = momentDurationTitleItem
}
