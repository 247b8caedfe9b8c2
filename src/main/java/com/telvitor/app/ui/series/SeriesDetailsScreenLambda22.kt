/*
 * Packs a series item, its extra details, its playback progress and the header callbacks into a
 * function of Composer and flags, so seriesHeaderBody can be called later by code that does not
 * hold those values. Construction fixes everything except composer and flags, which each invoke
 * supplies.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.domain.SeriesItem

// Composable body for the series header; forwards the captured arguments to seriesHeaderBody.
internal class SeriesDetailsScreenLambda22(
    private val item: SeriesItem,
    private val details: SeriesExtraDetails,
    private val title: String,
    private val progress: PlaybackProgress,
    private val isFavorite: Boolean,
    private val onPlayClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onMoreClick: () -> Unit,
    private val isWatched: Boolean,
    private val onWatchedToggle: () -> Unit,
    private val playFocusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val seasonsFocusRequester: FocusRequester,
    private val episodesFocusRequester: FocusRequester,
    private val index: Int,
    private val onSeasonsClick: () -> Unit,
    private val onEpisodesClick: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Six callbacks here are () -> Unit and four values are focus or relocation requesters, so the
     * compiler cannot catch a swapped position. The order must follow seriesHeaderBody's
     * parameters, with changed and changed1 placed just before composer and flags.
     */
    override fun invoke(composer: Composer, flags: Int) {
        seriesHeaderBody(
            item, details, title, progress,
            isFavorite, onPlayClick, onShareClick, onMoreClick,
            isWatched, onWatchedToggle,
            playFocusRequester, bringIntoViewRequester,
            seasonsFocusRequester, episodesFocusRequester,
            index, onSeasonsClick, onEpisodesClick,
            changed, changed1,
            composer, flags,
        )
    }
}
