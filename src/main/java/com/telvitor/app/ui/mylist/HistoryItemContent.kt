/*
 * Renders one watch-history entry as a poster card with a "VISTO" badge, serving as the
 * item-content lambda of a lazy list row whose index picks the entry from items.
 */
package com.telvitor.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.WatchHistoryItem

internal class HistoryItemContent(
    private val items: List<WatchHistoryItem>,
    private val onClick: (WatchHistoryItem) -> Unit,
    private val firstItemFocusRequester: FocusRequester?,
    private val headerFocusRequester: FocusRequester?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the row count given to the lazy list must match
        // this list.
        val item = items[index]
        // The click action is remembered per onClick and item pair, so recomposition reuses it;
        // the index and both focus requesters go to firstItemModifier.
        MyListPosterCard(
            title = item.title.ifBlank { "Sem titulo" },
            imageUrl = item.posterUrl,
            badge = "VISTO",
            onClick = remember(onClick, item) { HistoryItemClick(onClick, item) },
            modifier = firstItemModifier(index, firstItemFocusRequester, headerFocusRequester),
        )
    }
}
