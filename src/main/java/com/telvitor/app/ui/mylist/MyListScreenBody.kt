/*
 * Composes the My List screen: a header fixed on the Minha Lista tab, then either a loading
 * spinner, an empty state or the content sections. Every value is captured at construction and
 * passed on unchanged, except the clear-history click, which only sets the shared MutableState to
 * true so its owner can react. The three isFirst flags and both focus requesters travel to
 * MyListContent together.
 */
package com.telvitor.app.ui.mylist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.Favorite
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.WatchHistoryItem
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.home.components.HomeHeader
import com.telvitor.app.ui.home.components.HomeNavTab

internal class MyListScreenBody(
    private val onNavClick: (HomeNavTab) -> Unit,
    private val onProfileClick: () -> Unit,
    private val onRecarregarClick: () -> Unit,
    private val headerFocusRequester: FocusRequester,
    private val hasAnyContent: Boolean,
    private val firstContentFocusRequester: FocusRequester,
    private val state: MyListUiState,
    private val continueIsFirst: Boolean,
    private val favoritesIsFirst: Boolean,
    private val historyIsFirst: Boolean,
    private val onContinueWatchingClick: (PlaybackProgress) -> Unit,
    private val onFavoriteClick: (Favorite) -> Unit,
    private val onHistoryClick: (WatchHistoryItem) -> Unit,
    private val showClearConfirmState: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.fillMaxSize()) {
            // The header's down focus target is the first content item only when hasAnyContent is
            // true; otherwise null is passed, so no content target is offered.
            HomeHeader(
                onNavClick = onNavClick,
                onProfileClick = onProfileClick,
                onRefreshClick = onRecarregarClick,
                activeTab = HomeNavTab.MINHA_LISTA,
                activeTabRequester = headerFocusRequester,
                downRequester = if (hasAnyContent) firstContentFocusRequester else null,
            )

            // Loading is checked first, so the default state (loading true, all lists empty) shows
            // the spinner rather than the empty state.
            if (state.loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    TelvitorLoading()
                }
            } else if (state.isEmpty) {
                // Reached only once loading is false and continueWatching, favorites and history
                // are all empty.
                MyListEmptyState()
            } else {
                MyListContent(
                    state = state,
                    headerFocusRequester = headerFocusRequester,
                    contentFocusRequester = firstContentFocusRequester,
                    continueWatchingFirst = continueIsFirst,
                    favoritesFirst = favoritesIsFirst,
                    historyFirst = historyIsFirst,
                    onContinueWatchingClick = onContinueWatchingClick,
                    onFavoriteClick = onFavoriteClick,
                    onHistoryClick = onHistoryClick,
                    onClearAllClick = { showClearConfirmState.value = true },
                )
            }
        }
    }
}
