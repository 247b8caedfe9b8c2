/*
 * Builds the my-list screen state by merging three repository streams, and offers one action that
 * wipes every local store and then runs a remote-clearing callback. Collection starts in init, so
 * uiState holds the default MyListUiState until the streams deliver.
 */
package com.telvitor.app.ui.mylist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MyListViewModel(
    private val playbackProgressRepository: PlaybackProgressRepository,
    private val favoriteRepository: FavoriteRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val ratingRepository: RatingRepository? = null,
    private val onClearRemoteProgress: suspend () -> Unit = {}
) : ViewModel() {

    private val _uiState = MutableStateFlow(MyListUiState())
    val uiState: StateFlow<MyListUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits only after all three flows have emitted at least once, and then again
            // on any later emission. Passing Int.MAX_VALUE leaves continue-watching effectively
            // uncapped.
            combine(
                playbackProgressRepository.observeContinueWatching(limit = Int.MAX_VALUE),
                favoriteRepository.observeFavorites(),
                watchHistoryRepository.observeHistory()
            ) { continueWatching, favorites, history ->
                MyListUiState(
                    continueWatching = continueWatching,
                    favorites = favorites,
                    history = history,
                    loading = false
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    fun clearAll() {
        // The steps run one after another in a single coroutine, so if one throws, the later ones
        // are skipped.
        viewModelScope.launch {
            playbackProgressRepository.clearAll()
            favoriteRepository.clearAll()
            watchHistoryRepository.clearAll()
            ratingRepository?.clearAll()
            // This runs last, only after every local clear has returned.
            onClearRemoteProgress()
        }
    }
}
