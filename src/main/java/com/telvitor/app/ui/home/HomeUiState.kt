/*
 * Closed set of states the home screen renders, where only Content carries the hero, the category
 * rows and a continue-watching list that defaults to empty.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.PlaybackProgress

sealed class HomeUiState {
    data object Loading : HomeUiState()
    data object Empty : HomeUiState()
    data class Content(
        val accountLabel: String,
        val hero: HomeHeroState,
        val rows: List<HomeRowSlot>,
        val continueWatching: List<PlaybackProgress> = emptyList(),
    ) : HomeUiState()

    data class KidsEmpty(val catalogCategories: Int) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
}
