/*
 * Draws one content row for the slot at a given index, passing along the click, retry, prefetch
 * and see-more callbacks, and handing a pending focus-restore target only to the matching row.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.Composable

import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.ui.home.components.ContentRow

@Composable
internal fun HomeRow(
    row: HomeRowSlot,
    onMovieClick: (MovieCardUi, String, String) -> Unit,
    onRetryRow: (String) -> Unit,
    loadMovieDetails: suspend (Int) -> MovieDetails?,
    onSeeMoreClick: (String, String) -> Unit,
    restoreCategoryId: String?,
    restoreMovieId: Int?,
    onPendingCardFocusConsumed: () -> Unit
) {
        // Only the row whose categoryId equals restoreCategoryId receives restoreMovieId. For
        // example, if category A is being restored, row A gets the id and every other row gets
        // null, so just one card tries to take focus back.
        ContentRow(
            slot = row,
            onItemClick = onMovieClick,
            onRetry = onRetryRow,
            loadMovieDetails = loadMovieDetails,
            onSeeMoreClick = onSeeMoreClick,
            pendingFocusMovieId = if (row.categoryId == restoreCategoryId) restoreMovieId else null,
            onFocusRestored = onPendingCardFocusConsumed
        )
}
