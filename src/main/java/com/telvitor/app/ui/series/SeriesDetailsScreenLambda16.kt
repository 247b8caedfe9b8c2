/*
 * Binds the series details list content to a LazyListScope receiver, so it can be handed over as a
 * plain one-argument function. All twenty values are fixed at construction, and each invoke passes
 * them on unchanged, with the scope given at call time added last.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesDetails
import kotlinx.coroutines.CoroutineScope

// Lazy list content of the series details screen; forwards the captured state to seriesDetailsListContent.
internal class SeriesDetailsScreenLambda16(
    private val details: SeriesDetails,
    private val content: SeriesDetailsUiState.Content,
    private val lazyListState: LazyListState,
    private val scope: CoroutineScope,
    private val onPlayClick: () -> Unit,
    private val onSeasonChange: (Int, Int) -> Unit,
    private val onFavoriteClick: () -> Unit,
    private val playFocusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val seasonsFocusRequester: FocusRequester,
    private val episodesFocusRequester: FocusRequester,
    private val onSeasonsFocus: () -> Unit,
    private val selectedSeasonState: MutableState<Int>,
    private val onSeasonSelected: (Int) -> Unit,
    private val onEpisodeClick: (EpisodeItem) -> Unit,
    private val onRetry: () -> Unit,
    private val onMoreClick: (Int, Int) -> Unit,
    private val firstSeasonFocusRequester: FocusRequester,
    private val onSeasonTap: (Int) -> Unit,
    private val onShareClick: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Keeps no state between calls, so every call builds the list from the same captured values.
     * Only selectedSeasonState, being a MutableState, can show a different value later.
     */
    override fun invoke(listScope: LazyListScope) {
        // The argument order must match seriesDetailsListContent exactly. onSeasonChange and
        // onMoreClick are both (Int, Int) -> Unit, and four FocusRequesters sit close together, so
        // a swap would still compile.
        seriesDetailsListContent(
            details, content, lazyListState, scope,
            onPlayClick, onSeasonChange, onFavoriteClick,
            playFocusRequester, bringIntoViewRequester,
            seasonsFocusRequester, episodesFocusRequester,
            onSeasonsFocus, selectedSeasonState, onSeasonSelected,
            onEpisodeClick, onRetry, onMoreClick, firstSeasonFocusRequester,
            onSeasonTap, onShareClick,
            listScope,
        )
    }
}
