/*
 * Captures the whole SeriesDetailsUiState rather than one of its cases, along with the header and
 * footer composables and the screen callbacks. It passes them to seriesDetailsStateBody on each
 * call.
 */
package com.telvitor.app.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.telvitor.app.domain.EpisodeItem

// Composable body for the whole UI state; forwards the captured arguments to seriesDetailsStateBody.
internal class SeriesDetailsScreenLambda9(
    private val uiState: SeriesDetailsUiState,
    private val header: @Composable () -> Unit,
    private val footer: @Composable () -> Unit,
    private val onBack: (Int) -> Unit,
    private val onRetry: () -> Unit,
    private val onSeasonSelected: (Int) -> Unit,
    private val onPlayClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onFavoriteClick: () -> Unit,
    private val onEpisodesFocus: () -> Unit,
    private val onEpisodeClick: (EpisodeItem) -> Unit,
    private val onEpisodeFocus: (Int) -> Unit,
    private val onWatchedToggle: ((EpisodeItem) -> Unit)?,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * onWatchedToggle is nullable and passed through as it is, so a null reaches
     * seriesDetailsStateBody unchanged. onBack, onSeasonSelected and onEpisodeFocus all take an
     * Int, so their positions must match the callee's parameters.
     */
    override fun invoke(composer: Composer, flags: Int) {
        seriesDetailsStateBody(
            uiState, header, footer, onBack,
            onRetry, onSeasonSelected, onPlayClick,
            onShareClick, onFavoriteClick,
            onEpisodesFocus, onEpisodeClick,
            onEpisodeFocus, onWatchedToggle,
            changed, changed1, changed2,
            composer, flags,
        )
    }
}
