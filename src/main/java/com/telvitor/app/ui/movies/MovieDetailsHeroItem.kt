/*
 * Renders the hero block of the movie details list inside a lazy item by unpacking the Content
 * state into the arguments of MovieDetailsHero. The list state and coroutine scope are shared with
 * the enclosing list, so focus landing on any hero control can scroll that list back to item 0.
 * The "more info" action writes to showMoreInfoState, which is shared mutable state; this class
 * only ever sets it to true and never resets it.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hero item of the details list. */
@OptIn(ExperimentalFoundationApi::class)
internal class MovieDetailsHeroItem(
    private val heroListState: LazyListState,
    private val heroScrollScope: CoroutineScope,
    private val content: MovieDetailsUiState.Content,
    private val onToggleDescription: () -> Unit,
    private val onWatchClick: () -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val watchFocusRequester: FocusRequester,
    private val watchBringIntoViewRequester: BringIntoViewRequester,
    private val heroTopAnchorFocusRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val showMoreInfoState: MutableState<Boolean>,
    private val onTrailerClick: (String) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val movie = content.movie
        val details = content.details
        val categoryName = content.categoryName
        val descriptionExpanded = content.descriptionExpanded
        // The flag is only raised here, so clearing it is left to whoever reads showMoreInfoState.
        val onMoreInfo: () -> Unit = { showMoreInfoState.value = true }
        val favorite = content.isFavorite
        val trailerYoutubeId = content.details.trailerYoutubeId
        // onTrailer is null when the details carry no trailer id, so MovieDetailsHero receives no
        // trailer callback; otherwise the lambda captures the id and forwards it to onTrailerClick
        // when clicked.
        val onTrailer = trailerYoutubeId?.let { id -> { onTrailerClick(id) } }

        // Quando qualquer botão recebe foco, garante que o hero item ocupe
        // a viewport desde o topo.
        Box(
            modifier = Modifier.onFocusChanged { fs ->
                if (fs.hasFocus) {
                    // Scrolling is needed when a later item is first visible or item 0 is partly
                    // scrolled off. For example, index 0 with offset 40 gives true, and index 0
                    // with offset 0 gives false. That skips launching a redundant scroll each time
                    // focus moves between buttons already in full view.
                    val needsScroll = heroListState.firstVisibleItemIndex > 0 ||
                        heroListState.firstVisibleItemScrollOffset > 0
                    if (needsScroll) {
                        // scrollToItem suspends, so it runs in the shared scope. It jumps to the
                        // top without animation.
                        heroScrollScope.launch { heroListState.scrollToItem(0) }
                    }
                }
            },
        ) {
            MovieDetailsHero(
                movie = movie,
                details = details,
                categoryName = categoryName,
                descriptionExpanded = descriptionExpanded,
                onToggleDescription = onToggleDescription,
                onWatchClick = onWatchClick,
                onMoreInfoClick = onMoreInfo,
                isFavorite = favorite,
                onToggleFavorite = onToggleFavorite,
                watchFocusRequester = watchFocusRequester,
                watchBringIntoViewRequester = watchBringIntoViewRequester,
                topAnchorFocusRequester = heroTopAnchorFocusRequester,
                onBack = onBack,
                onTrailerClick = onTrailer,
            )
        }
    }
}
