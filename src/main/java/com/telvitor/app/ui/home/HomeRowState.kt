package com.telvitor.app.ui.home

/**
 * Load state of a row: loading, failed with a message, or showing cards.
 */
sealed class HomeRowState {
    data object Loading : HomeRowState()
    data class Error(val message: String) : HomeRowState()
    data class Content(val items: List<MovieCardUi>) : HomeRowState()
}
