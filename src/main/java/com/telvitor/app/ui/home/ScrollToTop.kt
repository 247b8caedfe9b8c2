/*
 * Animates the home list back to its first item and suspends until the scroll ends.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
