/*
 * Calls load on the episodes view model only while its state is still Loading, so repeated calls
 * never refetch content that has loaded or failed.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State

import com.telvitor.app.ui.series.SeriesEpisodesUiState
import com.telvitor.app.ui.series.SeriesEpisodesViewModel

internal fun loadEpisodesIfLoading(
    episodesViewModel: SeriesEpisodesViewModel,
    episodesState: State<SeriesEpisodesUiState>,
) {
    if (episodesState.value is SeriesEpisodesUiState.Loading) {
        episodesViewModel.load()
    }
}
