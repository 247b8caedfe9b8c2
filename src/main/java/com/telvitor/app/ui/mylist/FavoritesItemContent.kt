/*
 * Renders one favorite as a poster card with a star badge, serving as the item-content lambda of
 * a lazy list row whose index picks the favorite from items.
 */
package com.telvitor.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.Favorite

internal class FavoritesItemContent(
    private val items: List<Favorite>,
    private val onClick: (Favorite) -> Unit,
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
            badge = "★",
            onClick = remember(onClick, item) { FavoriteClickAction(onClick, item) },
            modifier = firstItemModifier(index, firstItemFocusRequester, headerFocusRequester),
        )
    }
}
