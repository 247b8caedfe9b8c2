/*
 * Supplies the hero block at the top of the series screen as a lazy-list item content. A wrapping
 * box scrolls the shared list back to its top whenever focus moves into the hero. The hero's watch
 * click becomes an episode plus a resume position in milliseconds. Focus requesters, scroll state
 * and the more-info flag belong to the caller and are only passed through or set here.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * heroScrollScope launches the scroll animation because the onFocusChanged callback cannot
 * suspend.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class SeriesHeroItem(
    private val heroListState: LazyListState,
    private val heroScrollScope: CoroutineScope,
    private val details: SeriesDetails,
    private val state: SeriesDetailsUiState.Content,
    private val onToggleDescription: () -> Unit,
    private val onWatchClick: (EpisodeItem, Long) -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val watchFocusRequester: FocusRequester,
    private val watchBringIntoViewRequester: BringIntoViewRequester,
    private val verListaFocusRequester: FocusRequester,
    private val heroTopAnchorFocusRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val showMoreInfo: MutableState<Boolean>,
    private val onTrailerClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Box(
            modifier =
                // Scrolls the list back to the top when focus enters the hero.
                Modifier.onFocusChanged { focusState ->
                    if (
                        focusState.hasFocus &&
                            (
                                heroListState.firstVisibleItemIndex > 0 ||
                                    heroListState.firstVisibleItemScrollOffset > 0
                            )
                    ) {
                        // Launches only when the list is off its top, either past item 0 or partly
                        // scrolled within it. At index 0 with offset 0 nothing starts, so focus
                        // moving among the hero's own controls does not restart the animation.
                        heroScrollScope.launch { heroListState.animateScrollToItem(0) }
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The watch lambda returns early without calling onWatchClick when resolveWatchEpisode
            // gives null. seasonCount is the number of season groups in episodesBySeason.
            // onTrailerClick is passed as null when the series has no trailer id.
            SeriesDetailsHero(
                item = details.series,
                details = details.extra,
                fallbackGenre = state.categoryName,
                progress = state.continueProgress,
                plotExpanded = state.descriptionExpanded,
                onTogglePlot = onToggleDescription,
                onWatchClick = {
                    val episode =
                        resolveWatchEpisode(details, state.continueProgress)
                            ?: return@SeriesDetailsHero
                    val resumePositionMs =
                        state.continueProgress?.let { progress ->
                            val targetEpisode = episode.episodeNumber
                            // Resumes only when the saved progress matches both season and
                            // episode. For example, progress at S2E3 at 4500 ms with resolved
                            // episode S2E3 gives 4500, while resolved S2E4 gives 0.
                            if (
                                progress.episodeNumber != targetEpisode ||
                                progress.seasonNumber != episode.seasonNumber
                            ) {
                                // On a mismatch the null falls through the elvis operator to 0L,
                                // so playback starts from the beginning.
                                null
                            } else {
                                progress.positionMs
                            }
                        } ?: 0L
                    onWatchClick(episode, resumePositionMs)
                },
                onInfoClick = { showMoreInfo.value = true },
                isFavorite = state.isFavorite,
                onToggleFavorite = onToggleFavorite,
                watchFocus = watchFocusRequester,
                bringIntoView = watchBringIntoViewRequester,
                belowActionsFocus = verListaFocusRequester,
                heroFocus = heroTopAnchorFocusRequester,
                seasonCount = details.episodesBySeason.size,
                onBackClick = onBack,
                onTrailerClick =
                    details.extra.trailerYoutubeId?.let { trailerId ->
                        { onTrailerClick(trailerId) }
                    },
            )
        }
    }
}
