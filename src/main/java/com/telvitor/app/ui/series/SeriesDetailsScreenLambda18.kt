/*
 * Packs the content state, its two bars and its callbacks into a function of Composer and flags,
 * so seriesDetailsContentBody can run later with only those two values.
 */
package com.telvitor.app.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Composable body for the content state; forwards the captured arguments to seriesDetailsContentBody.
internal class SeriesDetailsScreenLambda18(
    private val content: SeriesDetailsUiState.Content,
    private val topBar: @Composable () -> Unit,
    private val bottomBar: @Composable () -> Unit,
    private val onBack: (Int) -> Unit,
    private val onRetry: () -> Unit,
    private val onSeasonSelected: (Int) -> Unit,
    private val onPlayClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onFavoriteClick: (Boolean) -> Unit,
    private val onMoreClick: (Int) -> Unit,
    private val onRefresh: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changed, changed1 and changed2 come from construction, while composer and flags come from
     * the caller. onBack, onSeasonSelected and onMoreClick are all (Int) -> Unit, so the types do
     * not check their order.
     */
    override fun invoke(composer: Composer, flags: Int) {
        seriesDetailsContentBody(
            content, topBar, bottomBar, onBack,
            onRetry, onSeasonSelected, onPlayClick, onShareClick,
            onFavoriteClick, onMoreClick, onRefresh,
            changed, changed1, changed2,
            composer, flags,
        )
    }
}
