/*
 * Creates a SeriesEpisodesViewModel for one series and starting season. The current session's
 * catalog repository and the app's playback progress repository are read at creation time, and
 * that instance is returned for whatever class is requested.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.series.SeriesEpisodesViewModel

class EpisodesViewModelFactory(
    private val seriesId: Int,
    private val initialSeason: Int,
    private val app: TelvitorApp,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SeriesEpisodesViewModel(
            seriesId = seriesId,
            initialSeason = initialSeason,
            catalogRepository = app.catalogRepositoryForCurrentSession(),
            playbackProgressRepository = app.playbackProgressRepository,
        ) as T
}
