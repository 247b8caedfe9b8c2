/*
 * Adds one width-capped filmography card per item to a lazy grid. It blocks horizontal focus moves
 * at row edges and after the last item, so D-pad navigation cannot wrap out of the grid.
 */
package com.telvitor.app.ui.person

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalComposeUiApi::class)
internal fun LazyGridScope.filmographyGridItems(
    items: List<FilmographyItemUi>,
    columns: Int,
    onItemClick: (FilmographyItemUi) -> Unit
) {
    // The column is the index modulo columns, so columns must equal the grid's real column count
    // and must not be zero, or the modulo throws.
    itemsIndexed(items, key = { _, item -> "${item.mediaType}:${item.tmdbId}" }) { index, item ->
        val col = index % columns
        ActorFilmographyCard(
            item,
            { onItemClick(item) },
            Modifier
                .widthIn(max = 160.dp)
                // Stop horizontal focus from leaving the grid at row edges and after the last item.
                .focusProperties {
                    if (col == 0) {
                        left = FocusRequester.Cancel
                    }
                    // With 4 columns and 10 items, index 3 (col 3) and index 9 (the last item, col
                    // 1) both have right moves blocked.
                    if (col == columns - 1 || index == items.lastIndex) {
                        right = FocusRequester.Cancel
                    }
                }
        )
    }
}
