/*
 * Holds the My List screen data: three lists plus a loading flag that starts true.
 */
package com.telvitor.app.ui.mylist

import com.telvitor.app.domain.Favorite
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.WatchHistoryItem

data class MyListUiState(
    val continueWatching: List<PlaybackProgress> = emptyList(),
    val favorites: List<Favorite> = emptyList(),
    val history: List<WatchHistoryItem> = emptyList(),
    val loading: Boolean = true,
) {
    /**
     * True only when all three lists are empty; the loading flag is not considered.
     */
    val isEmpty: Boolean
        get() = continueWatching.isEmpty() && favorites.isEmpty() && history.isEmpty()
}
