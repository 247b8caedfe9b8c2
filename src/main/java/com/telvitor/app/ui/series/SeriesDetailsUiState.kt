/*
 * Describes what the series details screen can show: a loading placeholder, the loaded content, or
 * an error message. Content pairs the fetched SeriesDetails with derived data such as similar
 * series, the selected season and saved progress, and with flags for the user's own choices, such
 * as the expanded description, favorite status and rating.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.movies.CastMemberUi

sealed class SeriesDetailsUiState {
    /**
     * As a data object it is a singleton, so every Loading emission compares equal to the previous
     * one.
     */
    data object Loading : SeriesDetailsUiState()

    /**
     * @param categoryName name of the series' category, or `null`.
     * @param similar      other series in the same category.
     * @param continueProgress saved `PlaybackProgress` for this series, or `null`.
     * @param episodeProgress per-episode saved progress.
     * @param descriptionExpanded whether the user expanded the plot description.
     */
    data class Content(
        val details: SeriesDetails,
        val categoryName: String?,
        val similar: List<SeriesItem>,
        val continueProgress: PlaybackProgress?,
        val selectedSeason: Int,
        val episodeProgress: Map<Int, PlaybackProgress>,
        val descriptionExpanded: Boolean = false,
        val isFavorite: Boolean = false,
        val rating: Int? = null,
        val cast: List<CastMemberUi> = emptyList(),
    ) : SeriesDetailsUiState()

    /**
     * Carries only the text to display, with no exception or retry information.
     */
    data class Error(val message: String) : SeriesDetailsUiState()
}
