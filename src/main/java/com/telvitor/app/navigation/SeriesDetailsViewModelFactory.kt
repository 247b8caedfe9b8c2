/*
 * Builds a SeriesDetailsViewModel for one series, taking its repositories and taste loader from
 * the app. The session-based catalog repository and taste loader are fetched each time create
 * runs.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.series.SeriesDetailsViewModel

class SeriesDetailsViewModelFactory(
    private val seriesId: Int,
    private val seriesCategoryName: String?,
    private val app: TelvitorApp
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked: the factory always returns a SeriesDetailsViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SeriesDetailsViewModel(
            seriesId = seriesId,
            initialCategoryName = seriesCategoryName,
            catalogRepository = app.catalogRepositoryForCurrentSession(),
            playbackProgressRepository = app.playbackProgressRepository,
            favoriteRepository = app.favoriteRepository,
            tmdbRepository = app.tmdbRepository,
            ratingRepository = app.ratingRepository,
            tasteLoader = app.tasteLoaderForCurrentSession(),
        ) as T
}
