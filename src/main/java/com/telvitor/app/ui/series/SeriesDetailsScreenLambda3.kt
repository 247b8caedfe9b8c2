/*
 * Captures the title, texts, flags, callbacks and focus requesters of the info section and passes
 * them to seriesInfoBody each time it is called with a composer and flags. Nothing is computed
 * here.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

// Composable body for the series info and actions; forwards the captured arguments to seriesInfoBody.
internal class SeriesDetailsScreenLambda3(
    private val title: String,
    private val overview: String?,
    private val isFavorite: Boolean,
    private val isWatched: Boolean,
    private val onPlayClick: () -> Unit,
    private val hasProgress: Boolean,
    private val progressLabel: String?,
    private val onSeasonsClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onFavoriteClick: () -> Unit,
    private val isEnabled: Boolean,
    private val onRetry: () -> Unit,
    private val playFocusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val seasonsFocusRequester: FocusRequester,
    private val episodesFocusRequester: FocusRequester,
    private val showEpisodes: Boolean,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * overview and progressLabel are nullable and reach seriesInfoBody as null when absent. The
     * five Booleans share one type, and so do the five () -> Unit callbacks, so only their
     * position keeps isFavorite, isWatched, hasProgress, isEnabled and showEpisodes apart.
     */
    override fun invoke(composer: Composer, flags: Int) {
        seriesInfoBody(
            title, overview, isFavorite, isWatched,
            onPlayClick, hasProgress, progressLabel,
            onSeasonsClick, onShareClick, onFavoriteClick,
            isEnabled, onRetry, playFocusRequester,
            bringIntoViewRequester, seasonsFocusRequester,
            episodesFocusRequester, showEpisodes,
            changed, changed1,
            composer, flags,
        )
    }
}
