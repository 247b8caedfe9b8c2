/*
 * Holds the series details state and every screen callback, and when invoked renders
 * SeriesDetailsContent with them in a fixed positional order.
 */
package com.telvitor.app.ui.series

import androidx.compose.runtime.Composable
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.movies.CastMemberUi

internal class SeriesDetailsScreenContent(
    private val state: SeriesDetailsUiState,
    private val onWatchClick: (EpisodeItem, Long) -> Unit,
    private val onEpisodeClick: (EpisodeItem, Long) -> Unit,
    private val onSeasonSelected: (Int) -> Unit,
    private val onSeeAllEpisodesClick: () -> Unit,
    private val onSimilarClick: (SeriesItem) -> Unit,
    private val onToggleDescription: () -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val onCastClick: (CastMemberUi) -> Unit,
    private val onTrailerClick: (String) -> Unit,
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The cast makes invoke valid only while state is SeriesDetailsUiState.Content, and any
        // other state throws ClassCastException. Callers must check the state first, and the
        // remaining arguments must match SeriesDetailsContent's parameter order.
        SeriesDetailsContent(
            state as SeriesDetailsUiState.Content,
            onWatchClick,
            onEpisodeClick,
            onSeasonSelected,
            onSeeAllEpisodesClick,
            onSimilarClick,
            onToggleDescription,
            onToggleFavorite,
            onCastClick,
            onTrailerClick,
            onBack,
        )
    }
}
