/*
 * Scrolls the hero list to its top, then tries to focus the watch button, giving up silently after
 * five failed frames.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun retryWatchFocus(
    heroListState: LazyListState,
    watchFocusRequester: FocusRequester,
) {
    // Suspends until the scroll animation ends, so focus attempts start only afterwards.
    heroListState.animateScrollToItem(0)
    // Tries up to five frames until requesting focus no longer throws.
    repeat(5) {
        if (runCatching { watchFocusRequester.requestFocus() }.isSuccess) return
        withFrameNanos { }
    }
}
