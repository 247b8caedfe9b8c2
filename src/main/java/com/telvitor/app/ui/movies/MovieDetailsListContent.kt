/*
 * Captures what the details list needs: content state, list state, a coroutine scope, actions,
 * focus requesters, a bring-into-view requester, a mutable state and handlers. As a one-argument
 * function it receives a list scope and passes it, with all captured values, to
 * movieDetailsListContent. Every invocation shares the same captured objects, so state held in
 * listState or showMoreInfo carries over between calls.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Builds the items of the movie details list from the captured content state. */
@OptIn(ExperimentalFoundationApi::class)
class MovieDetailsListContent(
    val content: MovieDetailsUiState.Content,
    val listState: LazyListState,
    val scope: CoroutineScope,
    val onToggleDescription: Function0<*>,
    val onWatchClick: Function0<*>,
    val onToggleFavorite: Function0<*>,
    val watchFocusRequester: FocusRequester,
    val bringIntoViewRequester: BringIntoViewRequester,
    val heroTopAnchorFocusRequester: FocusRequester,
    val onBack: Function0<*>,
    val showMoreInfo: MutableState<*>,
    val onTrailerClick: Function1<*, *>,
    val onSimilarClick: Function1<*, *>,
    val onCastClick: Function1<*, *>,
) : (Any?) -> Any? {

    /**
     * listScope must be a LazyListScope or the cast throws ClassCastException. The captured values
     * come first, in declaration order, and the scope comes last.
     */
    override fun invoke(listScope: Any?): Any? =
        movieDetailsListContent(
            content, listState, scope, onToggleDescription, onWatchClick, onToggleFavorite, watchFocusRequester,
            bringIntoViewRequester, heroTopAnchorFocusRequester, onBack, showMoreInfo, onTrailerClick,
            onSimilarClick, onCastClick, listScope as LazyListScope
        )
}
