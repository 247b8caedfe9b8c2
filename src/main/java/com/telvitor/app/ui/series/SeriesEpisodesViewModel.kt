/*
 * Loads a series' details plus the viewer's saved playback progress and exposes them as one
 * observable screen state. load() sets Loading, fetches details on viewModelScope, indexes
 * progress by episode content id, and publishes Content or Error. selectSeason only acts once
 * Content exists.
 */
package com.telvitor.app.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesEpisodesViewModel(
    private val seriesId: Int,
    private val initialSeason: Int,
    private val catalogRepository: CatalogRepository?,
    private val playbackProgressRepository: PlaybackProgressRepository?
) : ViewModel() {

    private val _uiState = MutableStateFlow<SeriesEpisodesUiState>(SeriesEpisodesUiState.Loading)
    val uiState: StateFlow<SeriesEpisodesUiState> = _uiState.asStateFlow()

    fun load() {
        val repository = catalogRepository
        // A null catalog repository ends in an Error state without launching a coroutine.
        if (repository == null) {
            _uiState.value = SeriesEpisodesUiState.Error("Sessão não encontrada. Faça login novamente.")
            return
        }
        _uiState.value = SeriesEpisodesUiState.Loading
        viewModelScope.launch {
            when (val result = repository.loadSeriesDetails(seriesId)) {
                is CatalogResult.Success -> {
                    val details = result.data
                    // Without a progress repository the map is empty, so episodes show no
                    // progress.
                    val progressList = playbackProgressRepository?.findAllForSeries(seriesId) ?: emptyList()
                    // If two records share a contentId, associateBy keeps the last one.
                    val progressByEpisodeId = progressList.associateBy { it.contentId }
                    // Prefer the requested season; otherwise fall back to the lowest available one.
                    val seasonToShow = initialSeason.takeIf { details.episodesBySeason.containsKey(it) }
                        ?: details.episodesBySeason.keys.minOrNull()
                        ?: initialSeason
                    // Example: initialSeason 5 with seasons {1, 2} shows season 1. With no seasons
                    // at all, 5 is kept.
                    _uiState.value = SeriesEpisodesUiState.Content(
                        details = details,
                        selectedSeason = seasonToShow,
                        episodeProgress = progressByEpisodeId
                    )
                }
                is CatalogResult.Error -> {
                    _uiState.value = SeriesEpisodesUiState.Error(result.message)
                }
            }
        }
    }

    /**
     * Calls during Loading or Error are ignored. The number is not checked against the available
     * seasons.
     */
    fun selectSeason(seasonNumber: Int) {
        val current = _uiState.value
        if (current is SeriesEpisodesUiState.Content) {
            _uiState.value = current.copy(selectedSeason = seasonNumber)
        }
    }
}
