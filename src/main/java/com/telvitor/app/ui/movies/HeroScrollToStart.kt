/*
 * A suspend function that animates the hero list back to index 0. The scope argument is never
 * used.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/** Scrolls the hero list back to its first item. */
internal class HeroScrollToStart(
    private val heroListState: LazyListState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the scroll animation ends or the calling coroutine is cancelled.
        heroListState.animateScrollToItem(0)
    }
}
