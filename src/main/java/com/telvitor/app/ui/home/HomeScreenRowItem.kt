/*
 * Draws one content row for the slot at a given index, passing along the click, retry, prefetch
 * and see-more callbacks, and handing a pending focus-restore target only to the matching row.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telvitor.app.ui.home.components.ContentRow

internal class HomeScreenRowItem(
    private val items: List<HomeRowSlot>,
    private val onMovieClick: (Int, String, Int) -> Unit,
    private val onRetryRow: (String) -> Unit,
    private val loadMovieDetails: (Int, String) -> Unit,
    private val onSeeMoreClick: (String, String) -> Unit,
    private val restoreCategoryId: String?,
    private val restoreMovieId: Int?,
    private val onPendingCardFocusConsumed: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val row = items[index]
        // Only the row whose categoryId equals restoreCategoryId receives restoreMovieId. For
        // example, if category A is being restored, row A gets the id and every other row gets
        // null, so just one card tries to take focus back.
        ContentRow(
            slot = row,
            onMovieClick = onMovieClick,
            onRetryClick = onRetryRow,
            onPrefetchMovie = loadMovieDetails,
            onSeeMoreClick = onSeeMoreClick,
            pendingRestoreMovieId = if (row.categoryId == restoreCategoryId) restoreMovieId else null,
            onPendingCardFocusConsumed = onPendingCardFocusConsumed
        )
    }
}
