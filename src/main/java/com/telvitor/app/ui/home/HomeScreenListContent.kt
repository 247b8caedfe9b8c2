/*
 * Builds the home screen's vertical lazy list: a hero at the top, then a spacer, an optional
 * continue-watching row, one row per category slot and a closing spacer. Callbacks and the restore
 * ids pass straight through to the child composables. The list state is shared with the hero
 * carousel, and the hero focus requester also serves as the list's focus fallback.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.telvitor.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.home.components.HeroLoadingPlaceholder

@Composable
internal fun HomeScreenListContent(
    heroFocusRequester: FocusRequester,
    listState: LazyListState,
    uiState: HomeUiState,
    onWatchFeatured: (HomeFeaturedItem) -> Unit,
    onMoreInfoFeatured: (HomeFeaturedItem) -> Unit,
    onHeroNavigatePrevious: () -> Unit,
    onHeroNavigateNext: () -> Unit,
    onHeroFocusChanged: (Boolean) -> Unit,
    onMomentClick: (() -> Unit)?,
    onContinueWatchingClick: (PlaybackProgress) -> Unit,
    onMovieClick: (
        movie: MovieCardUi,
        categoryId: String,
        categoryTitle: String,
    ) -> Unit,
    onRetryRow: (categoryId: String) -> Unit,
    loadMovieDetails: suspend (movieId: Int) -> MovieDetails?,
    onSeeMoreClick: (categoryId: String, categoryTitle: String) -> Unit,
    onPendingCardFocusConsumed: () -> Unit,
    restoreCategoryId: String?,
    restoreMovieId: Int?,
) {
    // focusRestorer sends focus that re-enters the list back to the child that last held it, and
    // falls back to the hero requester when there is none, so the hero is the default entry point;
    // while a card's focus is pending (back from details), the card's own request goes through.
    LazyColumn(
        modifier = Modifier.fillMaxSize().focusRestorer { if (restoreMovieId != null) FocusRequester.Default else heroFocusRequester },
        state = listState,
    ) {
        // The fixed key keeps the hero item's identity while the state switches from placeholder
        // to carousel.
        item(key = "hero") {
            if (uiState is HomeUiState.Content) {
                HomeHeroCarousel(
                    uiState.hero,
                    onWatchFeatured,
                    onMoreInfoFeatured,
                    onHeroNavigatePrevious,
                    onHeroNavigateNext,
                    heroFocusRequester,
                    onHeroFocusChanged,
                    listState,
                    onMomentClick,
                )
            } else {
                // The placeholder takes the same focus requester, so focus requests and the list's
                // restorer have a target before content arrives.
                HeroLoadingPlaceholder(requester = heroFocusRequester)
            }
        }
        item(key = "hero_bottom_spacer") {
            Spacer(Modifier.height(24.dp))
        }
        // The rows below the hero are only shown for the Content state.
        val content = uiState as? HomeUiState.Content ?: return@LazyColumn
        // The row is emitted only when there is progress to show, so an empty history adds no
        // blank row or key.
        if (!content.continueWatching.isEmpty()) {
            item(key = "continue_watching") {
                HomeContinueWatchingRow(
                    items = content.continueWatching,
                    onItemClick = onContinueWatchingClick,
                )
            }
        }
        val rows = content.rows
        // Rows are keyed by categoryId, which must be unique across slots because duplicate keys
        // in a lazy list throw; the shared contentType lets row compositions be reused between
        // categories while scrolling.
        items(
            count = rows.size,
            key = HomeScreenItemKey({ category: HomeRowSlot -> category.categoryId }, rows),
            contentType = HomeScreenItemContentType({ "homeRow" }, rows),
        ) { index ->
            HomeRow(
                rows[index],
                onMovieClick,
                onRetryRow,
                loadMovieDetails,
                onSeeMoreClick,
                restoreCategoryId,
                restoreMovieId,
                onPendingCardFocusConsumed,
            )
        }
        item(key = "bottom_spacer") {
            Spacer(Modifier.height(48.dp))
        }
    }
}
