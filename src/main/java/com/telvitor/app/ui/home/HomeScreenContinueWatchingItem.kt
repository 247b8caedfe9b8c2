/*
 * Draws the continue-watching row from the Content state's list and forwards a clicked progress
 * entry to the callback. uiState must be Content, or the cast throws.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telvitor.app.domain.PlaybackProgress

internal class HomeScreenContinueWatchingItem(
    private val uiState: HomeUiState,
    private val onContinueWatchingClick: (PlaybackProgress) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val continueWatching = (uiState as HomeUiState.Content).continueWatching
        ContinueWatchingRow(
            items = continueWatching,
            onItemClick = onContinueWatchingClick
        )
    }
}
