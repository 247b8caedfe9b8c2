/*
 * Renders the seasons-and-episodes entry of the series details list by turning the captured UI
 * state into SeasonsEpisodesSection arguments. invoke builds two remembered callbacks: one adds an
 * episode's saved playback position to the click, and one scrolls the hero list back to its first
 * item and then focuses the watch button.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Item de lista “Temporadas e episódios”.
 */
internal class SeasonsEpisodesItem(
    private val details: SeriesDetails,
    private val content: SeriesDetailsUiState.Content,
    private val onSeasonSelected: (Int) -> Unit,
    private val onSeeAllEpisodesClick: () -> Unit,
    private val onEpisodeClick: (EpisodeItem, Long) -> Unit,
    private val verListaFocusRequester: FocusRequester,
    private val watchFocusRequester: FocusRequester,
    private val firstSeasonFocusRequester: FocusRequester,
    private val heroScrollScope: CoroutineScope,
    private val heroListState: LazyListState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The lambdas below capture these locals, and the same values act as remember keys, so a
        // new content or click callback rebuilds the lambda.
        val content = this.content
        val onEpisodeClick = this.onEpisodeClick
        // Abre o episódio a partir da posição salva, ou do início se não houver progresso.
        val episodeClick =
            remember<(EpisodeItem) -> Unit>(content, onEpisodeClick) {
                { episode: EpisodeItem ->
                    val progress = content.episodeProgress[episode.id]
                    // An episode with no entry in episodeProgress starts at 0 ms; one whose
                    // positionMs is 90000 resumes at 90000.
                    onEpisodeClick(episode, progress?.positionMs ?: 0L)
                }
            }
        val heroScrollScope = this.heroScrollScope
        val heroListState = this.heroListState
        val watchFocusRequester = this.watchFocusRequester
        // Volta a lista ao topo e devolve o foco ao botão de assistir.
        val onUpToHero =
            remember<() -> Unit>(heroScrollScope, heroListState) {
                {
                    // animateScrollToItem suspends until the animation ends, so focus is requested
                    // only once the list is back at item 0.
                    heroScrollScope.launch {
                        retryWatchFocus(heroListState, watchFocusRequester)
                    }
                }
            }
        // Arguments are positional, so they must stay in SeasonsEpisodesSection's parameter order.
        SeasonsEpisodesSection(
            details,
            content.selectedSeason,
            content.episodeProgress,
            onSeasonSelected,
            onSeeAllEpisodesClick,
            episodeClick,
            verListaFocusRequester,
            watchFocusRequester,
            firstSeasonFocusRequester,
            onUpToHero,
        )
    }
}
