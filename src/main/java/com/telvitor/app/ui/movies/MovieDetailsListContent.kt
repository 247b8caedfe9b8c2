/*
 * Captures what the details list needs: content state, list state, a coroutine scope, actions,
 * focus requesters, a bring-into-view requester, a mutable state and handlers. As a one-argument
 * function it receives a list scope and passes it, with all captured values, to
 * movieDetailsListContent. Every invocation shares the same captured objects, so state held in
 * listState or mutableState carries over between calls.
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
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val firstFocusRequester: FocusRequester,
    val bringIntoViewRequester: BringIntoViewRequester,
    val secondFocusRequester: FocusRequester,
    val fourthAction: Function0<*>,
    val mutableState: MutableState<*>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdHandler: Function1<*, *>,
) : (Any?) -> Any? {

    /**
     * listScope must be a LazyListScope or the cast throws ClassCastException. The captured values
     * come first, in declaration order, and the scope comes last.
     */
    override fun invoke(listScope: Any?): Any? =
        movieDetailsListContent(
            content, listState, scope, firstAction, secondAction, thirdAction, firstFocusRequester,
            bringIntoViewRequester, secondFocusRequester, fourthAction, mutableState, firstHandler,
            secondHandler, thirdHandler, listScope as LazyListScope
        )
}
