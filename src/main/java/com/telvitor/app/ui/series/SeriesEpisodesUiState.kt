/*
 * Holds the state of the episode list screen: loading, content with the details, the chosen season
 * and the saved progress map, or an error message.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails

sealed class SeriesEpisodesUiState {
    data object Loading : SeriesEpisodesUiState()

    data class Content(
        val details: SeriesDetails,
        val selectedSeason: Int,
        val episodeProgress: Map<Int, PlaybackProgress>,
    ) : SeriesEpisodesUiState()

    data class Error(val message: String) : SeriesEpisodesUiState()
}
