/*
 * Builds the series details screen as one lazy column: a hero section first, then rows for seasons
 * and episodes, similar series and cast, and a bottom spacer. The three middle rows appear only
 * when their lists are non-empty. Focus requesters, the list state and a coroutine scope are
 * created once here and handed to several sections, so those sections work on the same instances.
 * The info dialog's visibility flag is passed to the hero section as a mutable state, and the
 * dialog is drawn outside the list whenever that flag is true.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.RatingControl
import com.telvitor.app.ui.movies.CastMemberUi

/**
 * Maps the loaded content state onto the sections and forwards each user callback to the section
 * that triggers it; onCastClick defaults to doing nothing when the caller omits it.
 */
@Composable
private fun SeriesDetailsContent(
    content: SeriesDetailsUiState.Content,
    onEpisodeClick: (EpisodeItem, resumePositionMs: Long) -> Unit,
    onEpisodeAction: (EpisodeItem, resumePositionMs: Long) -> Unit,
    onSeasonSelected: (seasonNumber: Int) -> Unit,
    onBackClick: () -> Unit,
    onSimilarClick: (SeriesItem) -> Unit,
    onPlayClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onCastClick: (CastMemberUi) -> Unit = {},
    onCategoryClick: (String) -> Unit,
    onMoreInfoClick: () -> Unit
) {
    // The requester is wrapped in remember so the same instance survives recomposition, because
    // this instance is also passed to the seasons section as seriesFavoriteFocusRequester.
    val favoriteFocusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val seasonFocusRequester = remember { FocusRequester() }
    val similarFocusRequester = remember { FocusRequester() }
    // The whole MutableState is passed to the hero section rather than its value, so the hero
    // section can change whether the dialog shows.
    val showInfoDialog = remember { mutableStateOf(false) }
    val details = content.details
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val heroTopAnchorFocusRequester = remember { FocusRequester() }

    // Focus the top anchor of the hero section whenever the shown series changes.
    LaunchedEffect(details.series.id) {
        // The effect is keyed on the series id, so it re-runs only when another series is shown,
        // such as after picking a similar one; recomposition for the same id does not move focus
        // again.
        heroTopAnchorFocusRequester.requestFocus()
    }

    LazyColumn(
        state = listState,
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        // Fixed string keys give each row a stable identity in the list while other rows appear or
        // disappear.
        item(key = "hero") {
            SeriesDetailsHeroSection(
                listState = listState,
                coroutineScope = coroutineScope,
                details = details,
                extra = content.details.extra,
                categoryName = content.categoryName,
                content = content,
                onPlayClick = onPlayClick,
                onEpisodeClick = onEpisodeClick,
                onFavoriteClick = onFavoriteClick,
                favoriteFocusRequester = favoriteFocusRequester,
                bringIntoViewRequester = bringIntoViewRequester,
                seasonFocusRequester = seasonFocusRequester,
                heroTopAnchorFocusRequester = heroTopAnchorFocusRequester,
                onMoreInfoClick = onMoreInfoClick,
                isInfoDialogVisible = showInfoDialog,
                onCategoryClick = onCategoryClick
            )
        }

        // When no season has episodes, the seasons row is not added.
        if (details.episodesBySeason.isNotEmpty()) {
            item(key = "seasons_episodes") {
                SeriesSeasonsEpisodesSection(
                    details = details,
                    content = content,
                    onSeasonSelected = onSeasonSelected,
                    onBackPressed = onBackClick,
                    onEpisodeAction = onEpisodeAction,
                    seasonFocusRequester = seasonFocusRequester,
                    seriesFavoriteFocusRequester = favoriteFocusRequester,
                    similarFocusRequester = similarFocusRequester,
                    coroutineScope = coroutineScope,
                    listState = listState
                )
            }
        }

        if (content.similar.isNotEmpty()) {
            item(key = "similar") {
                SeriesSimilarSection(
                    similar = content.similar,
                    onSimilarClick = onSimilarClick
                )
            }
        }

        if (content.cast.isNotEmpty()) {
            item(key = "cast") {
                SeriesCastSection(
                    cast = content.cast,
                    onCastClick = onCastClick
                )
            }
        }

        // Empty space below the last row.
        item(key = "bottom_spacer") {
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    // The dialog sits outside the LazyColumn, and dismissing it writes false back to the same
    // state the hero section received.
    if (showInfoDialog.value) {
        SeriesMoreInfoDialog(
            series = details.series,
            extra = details.extra,
            categoryName = content.categoryName,
            onDismiss = { showInfoDialog.value = false }
        )
    }
}

// Moving down goes to the rating control when there is one, otherwise to the fallback target.
private fun applyPlotActionsFocusProperties(
    ratingControl: RatingControl?,
    ratingFocusRequester: FocusRequester,
    downFallbackFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    focusProperties: FocusProperties
) {
    // For example, when ratingControl is null, pressing down goes to downFallbackFocusRequester;
    // up always goes to upFocusRequester.
    focusProperties.down = if (ratingControl == null) downFallbackFocusRequester else ratingFocusRequester
    focusProperties.up = upFocusRequester
}
